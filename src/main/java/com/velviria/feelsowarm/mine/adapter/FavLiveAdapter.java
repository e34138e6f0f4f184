/*
 * Binds saved live shows and replays into two-column staggered grid cards from mine_fav_live_item
 * for a vlayout list. onCreateViewHolder builds a LiveViewHolder, and onBindViewHolder fills it
 * from the item at the position. bindPlaybackState then chooses between the live marker and the
 * replay text based on the item's type. Card taps send code 0 to getListener, and more-icon taps
 * send code 1.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 表示收藏 直播、回听的adapter
 *
 */
public class FavLiveAdapter extends BaseFavAdapter{
    /**
     * Held weakly, so the adapter does not keep the Activity from being garbage collected.
     */
    private WeakReference<Activity> activityRef;

    public FavLiveAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Two-column staggered grid. The value from DensityUtil.dp2px(10.0F) is both the column gap and all four
     * outer margins.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        int margin = DensityUtil.dp2px(10.0F);
        StaggeredGridLayoutHelper helper = new StaggeredGridLayoutHelper(2, margin);
        helper.setMargin(margin, margin, margin, margin);
        return helper;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // The cast holds because buildViewHolder only creates LiveViewHolder.
        LiveViewHolder viewHolder = (LiveViewHolder) holder;
        this.bindItem(viewHolder, i);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return this.buildViewHolder(parent, viewType);
    }

    @NonNull
    public LiveViewHolder buildViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.mine_fav_live_item, viewGroup, false);
        return new LiveViewHolder(view);
    }

    public void bindItem(@NonNull LiveViewHolder holder, int i) {
        CollectListModel.ListBean bean = this.getItem(i);
        // The cover goes through loadCircle, which also receives the mine_image_loading drawable,
        // unlike the plain load used in FavLiveNewAdapter.
        ImageLoadUtils.loadCircle(holder.coverView, bean.getImage_url(), R.drawable.mine_image_loading);
        holder.userNameView.setText(bean.getUserName());
        holder.descView.setText(bean.getSignature());
        holder.itemView.setOnClickListener((v) -> onItemClicked(bean, v));
        holder.titleView.setText(bean.getTheme());
        holder.moreIcon.setOnClickListener((v) -> onMoreClicked(bean, v));

        // Both visibilities are set on every bind, whichever branch runs, so a recycled holder
        // never keeps the live or replay state of the item it showed before.
        bindPlaybackState(holder, bean);
    }

    private void onItemClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 0);
    }

    private void onMoreClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 1);
    }

    /**
     * Only the exact type string "live" counts as live. Any other value, or null, takes the replay
     * branch, since "live".equals(null) is false.
     */
    private void bindPlaybackState(LiveViewHolder holder, CollectListModel.ListBean bean) {
        if ("live".equals(bean.getType())) {
            holder.playingGroup.setVisibility(View.VISIBLE);
            holder.replayView.setVisibility(View.GONE);
        } else {
            holder.playingGroup.setVisibility(View.GONE);
            holder.replayView.setVisibility(View.VISIBLE);
            // The replay text formats listened_num times 3 into the
            // mine_fav_live_item_recommend_replay_time string under Locale.CHINA. For example, a
            // listened_num of 20 gives sec = 60. The format string must accept a long argument.
            long sec = bean.getListened_num() * 3;
            holder.replayView.setText(String.format(Locale.CHINA, holder.replayView.getContext().getString(
                    R.string.mine_fav_live_item_recommend_replay_time), sec));
        }
    }

    /**
     * Caches the card's views once per holder so binding does not repeat findViewById. Each id
     * must exist in mine_fav_live_item; otherwise that field stays null and binding throws when it
     * uses it.
     */
    static class LiveViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView replayView;
        private TextView titleView;
        private Group playingGroup;
        private List<TextView> textViews;
        private TextView userNameView;
        private TextView descView;
        private ImageView moreIcon;

        public LiveViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.mine_fav_live_item_recommend_live);
            replayView = itemView.findViewById(R.id.mine_fav_live_item_recommend_replay);
            titleView = itemView.findViewById(R.id.mine_fav_live_item_recommend_title);
            playingGroup = itemView.findViewById(R.id.mine_fav_live_item_recommend_playing_view);
            textViews = new ArrayList<>();
            userNameView = itemView.findViewById(R.id.mine_fav_live_item_recommend_user_name);
            descView = itemView.findViewById(R.id.mine_fav_live_item_recommend_user_des);
            moreIcon = itemView.findViewById(R.id.mine_fav_live_item_more);
        }
    }


}
