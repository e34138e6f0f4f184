/*
 * Binds saved audio posts into two-column staggered grid cards from base_item_audio, held in the
 * shared AudioHolder. Spacing comes from per-card margins of marginPx, set when each view is
 * inflated, not from the grid helper. Taps go to getListener with the item and an action code: 0
 * for the card, 1 for more, 2 for zan, 3 for comment and 4 for play. Play also hands over the
 * start/pause view, the countdown view and the progress bar.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.velviria.feelsowarm.base.list.AudioHolder;
import com.velviria.feelsowarm.base.util.AudioPlayController;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.TextViewUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;

import oms.mmc.util.DensityUtils;

/**
 * 表示收藏音频，帖子的adapter
 *
 */
public class FavAudioAdapter extends BaseFavAdapter {
    private WeakReference<Activity> activityRef;
    /**
     * Computed once in the constructor from 10 dp for the given Activity, and used for all four
     * margins of every card.
     */
    private int marginPx;

    public FavAudioAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
        marginPx = DensityUtils.dip2px(activity, 10.0F);
    }

    /**
     * Column gap and outer margins come from DensityUtil.dp2px(0.0F). The spacing around cards comes from the
     * marginPx margins set on each item in buildViewHolder.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        int px10 = DensityUtil.dp2px(0.0F);
        StaggeredGridLayoutHelper helper = new StaggeredGridLayoutHelper(2, px10);
        helper.setMargin(px10, px10, px10, px10);
        return helper;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because buildViewHolder only creates AudioHolder.
        AudioHolder holder = (AudioHolder) viewHolder;
        this.bindItem(holder, i);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return this.buildViewHolder(viewGroup, viewType);
    }

    @NonNull
    public AudioHolder buildViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.base_item_audio, viewGroup, false);
        // Margins are applied once per created holder, not per bind, since they are the same for
        // every card.
        this.setMargins2(view, marginPx, marginPx, marginPx, marginPx);
        return new AudioHolder(view);
    }


    /**
     * Changes the margins only when the view's layout params are MarginLayoutParams; otherwise it
     * does nothing. requestLayout makes the new margins take effect on the next layout pass.
     */
    public static void setMargins2(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * The tag goes through TextViewUtils.bindTexts, and the duration through
     * AudioPlayController.formatSeconds. Both count icons and count numbers get listeners, so
     * tapping a number acts like tapping its icon: onStatClicked sends the same code 3 as
     * onCommentClicked, and onLikeClicked sends the same code and views as onZanClicked. Listeners
     * are reset on every bind so a recycled card reports its current bean.
     */
    public void bindItem(@NonNull AudioHolder holder, int i) {
        CollectListModel.ListBean bean = this.getItem(i);
        ImageLoadUtils.loadUserCircle(holder.headView, bean.getAvatar());
        holder.titleView.setText(bean.getTitle());
        TextViewUtils.bindTexts(holder.tagView, bean.getTag());
        holder.commentNumberView.setText(String.valueOf(bean.getCommentNum()));
        holder.zanNumberView.setText(String.valueOf(bean.getPraiseNum()));
        holder.userNameView.setText(bean.getUserName());

        // listener
        holder.itemView.setOnClickListener((v) -> onItemClicked(bean, v));
        holder.commentIcon.setOnClickListener((v) -> onCommentClicked(bean, v));
        holder.commentNumberView.setOnClickListener((v) -> onStatClicked(bean, v));
        holder.countdownView.setText(AudioPlayController.formatSeconds(bean.getTimeLength()));
        holder.zanIcon.setOnClickListener((v) -> onZanClicked(bean, holder, v));
        holder.zanNumberView.setOnClickListener((v) -> onLikeClicked(bean, holder, v));
        holder.moreIcon.setOnClickListener((v) -> onMoreClicked(bean, v));
        holder.startPauseView.setOnClickListener((v) -> onPlayClicked(bean, holder, v));

    }

    private void onItemClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 0);
    }

    /**
     * Unlike the zan taps, comment taps send only the item and the code, with no views.
     */
    private void onCommentClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 3);
    }

    private void onStatClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 3);
    }

    private void onZanClicked(CollectListModel.ListBean bean, AudioHolder holder, View v) {
        this.getListener().onClick(bean, 2, holder.zanIcon, holder.zanNumberView);
    }

    private void onLikeClicked(CollectListModel.ListBean bean, AudioHolder holder, View v) {
        this.getListener().onClick(bean, 2, holder.zanIcon, holder.zanNumberView);
    }

    private void onMoreClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 1);
    }

    /**
     * The start/pause, countdown and progress views go with code 4, so the receiver can reach this
     * card's playback views.
     */
    private void onPlayClicked(CollectListModel.ListBean bean, AudioHolder holder, View v) {
        getListener().onClick(bean, 4, holder.startPauseView, holder.countdownView, holder.progressBar);
    }

}
