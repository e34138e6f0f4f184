/*
 * Binds a list of audio beans into a two-column staggered grid section of a vlayout
 * DelegateAdapter. onCreateViewHolder and onBindViewHolder hand off to createItemViewHolder and
 * bindItem, which inflate the audio card and fill its duration, title, tags, avatar, user name and
 * comment and zan counts. Taps on the card and its icons go to the PublicItemClickListener set
 * through setClickListener, with the bean and an int code telling which part was tapped. The
 * adapter keeps the caller's list itself rather than a copy, so later changes to that list show up
 * once the RecyclerView is notified of them.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.velviria.feelsowarm.base.bean.DetailModel.AudioDetailModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.util.MediaPlayerHelper;
import com.velviria.feelsowarm.base.util.TagUtil;
import com.velviria.feelsowarm.discover.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mmc.image.ImageLoader;

/**
 * 音频滑动列表的 Recycler Adapter
 */
public class AudioGuessYouLikeAdapter extends DelegateAdapter.Adapter {

    /**
     * Weak so the adapter does not keep the activity from being collected; get() then yields null
     * and that is what the image loader receives.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The caller's list, stored without copying; null is allowed and counts as empty in
     * getItemCount.
     */
    private List<AudioDetailModel.ListBean> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because createItemViewHolder builds every holder this adapter hands
        // out.
        bindItem((AudioViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public AudioGuessYouLikeAdapter(Activity activity, List<AudioDetailModel.ListBean> items) {
        this.activityRef = new WeakReference<>(activity);
        this.items = items;
    }


    /**
     * Read inside each click lambda at tap time, so replacing it affects cards that are already
     * bound.
     */
    private PublicItemClickListener clickListener;

    /**
     * 设置点击监听
     */
    public AudioGuessYouLikeAdapter setClickListener(PublicItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // 12dp serves both as the gap between the two lanes and as the left margin; 10dp is the
        // right margin, with no top or bottom margin.
        int space = DensityUtil.dp2px(12.0F);
        StaggeredGridLayoutHelper gridLayoutHelper = new StaggeredGridLayoutHelper(2, space);
        gridLayoutHelper.setMargin(space, 0, DensityUtil.dp2px(10.0F), 0);

        return gridLayoutHelper;
    }

    @NonNull
    public AudioViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_audio_guess_you_like, parent, false);

        return new AudioViewHolder(itemView);
    }

    public void bindItem(@NonNull AudioViewHolder holder, int position) {
        // Fetched once and captured by every click lambda, so a tap reports the bean bound here
        // even if the holder's position changes later.
        AudioDetailModel.ListBean item = items.get(position);

        // The duration text comes from MediaPlayerHelper.formatTime applied to the bean's time
        // length.
        holder.countdownView.setText(MediaPlayerHelper.formatTime(item.getTimeLength()));

        // Code 0 marks a tap on the whole card; the icons below use 3 for the news icon, 2 for the
        // zan icon and 1 for the more icon.
        holder.itemView.setOnClickListener((v) -> clickListener.onClick(item,0));

        holder.titleView.setText(item.getTitle());

        bindTags(holder, item);

        ImageLoader.getInstance().loadCircleImage(activityRef.get(), item.getAvatar(), holder.headView, R.drawable.base_default_user_circle);

        // Concatenating with an empty string turns each count into text exactly as String.valueOf
        // would.
        holder.newsCountView.setText(""+item.getCommentNum());
        holder.zanCountView.setText(""+item.getPraiseNum());
        holder.usernameView.setText(item.getUserName());
        holder.newsIcon.setOnClickListener((view) -> clickListener.onClick(item, 3));
        // The zan tap alone passes the zan icon and its count view along with the bean.
        holder.zanIcon.setOnClickListener((view) -> clickListener.onClick(item, 2, holder.zanIcon, holder.zanCountView));
        holder.moreIcon.setOnClickListener((view) -> clickListener.onClick(item, 1));
    }

    private void bindTags(@NonNull AudioViewHolder holder, AudioDetailModel.ListBean item) {
        // Uses the bean already fetched in bindItem and hands its tag list, together with the
        // holder's three tag views, to TagUtil.
        List<String> tags = item.getTag();

        TagUtil.setTags(holder.tagViews, tags);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Caches each child of the audio card so bindItem reads fields instead of searching the view
     * tree on every bind; tagViews holds tag1, tag2 and tag3 in that order.
     */
    static class AudioViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout rootLayout;
        private ImageView audioIcon;
        private TextView titleView;
        private List<TextView> tagViews;
        private RelativeLayout centerLayout;
        private ImageView playingIcon;
        private TextView countdownView;
        private ImageView startPauseIcon;
        private ImageView headView;
        private TextView usernameView;
        private TextView userDescriptionView;
        private View lineView;
        private ImageView newsIcon;
        private TextView newsCountView;
        private ImageView zanIcon;
        private TextView zanCountView;
        private ImageView moreIcon;

        public AudioViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.audio_item_view);
            audioIcon = itemView.findViewById(R.id.discover_guess_audio_item_audio);

            titleView = itemView.findViewById(R.id.discover_guess_audio_item_title);
            tagViews = new ArrayList<>();
            tagViews.add(itemView.findViewById(R.id.discover_guess_audio_item_tag1));
            tagViews.add(itemView.findViewById(R.id.discover_guess_audio_item_tag2));
            tagViews.add(itemView.findViewById(R.id.discover_guess_audio_item_tag3));
            centerLayout = itemView.findViewById(R.id.center_linearlayout);

            playingIcon = itemView.findViewById(R.id.discover_guess_audio_item_playing);
            countdownView = itemView.findViewById(R.id.discover_guess_audio_item_countdown);
            startPauseIcon = itemView.findViewById(R.id.discover_guess_audio_item_start_pause);

            headView = itemView.findViewById(R.id.discover_guess_audio_item_head);
            usernameView = itemView.findViewById(R.id.discover_guess_audio_item_username);
            userDescriptionView = itemView.findViewById(R.id.discover_guess_audio_item_user_des);
            lineView = itemView.findViewById(R.id.discover_guess_audio_item_line);
            newsIcon = itemView.findViewById(R.id.discover_guess_audio_item_news);
            newsCountView = itemView.findViewById(R.id.discover_guess_audio_item_news_number);
            zanIcon = itemView.findViewById(R.id.discover_guess_audio_item_zan);
            zanCountView = itemView.findViewById(R.id.discover_guess_audio_item_zan_number);
            moreIcon = itemView.findViewById(R.id.discover_item_more);

        }
    }
}
