/*
 * Feeds a list of video items into a two-column staggered-grid section of a delegate-based
 * RecyclerView. onCreateViewHolder inflates one card layout and caches its child views in a
 * VideoViewHolder; onBindViewHolder fills those views from the item at that position. Taps on the
 * card, the comment icon, the praise icon and the more icon all go to one PublicItemClickListener,
 * with codes 0, 3, 2 and 1. The listener field is read when a tap happens, so setItemClickListener
 * must be called before the user can tap any card.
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
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.velviria.feelsowarm.base.bean.DetailModel.VideoDetailModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.util.TagUtil;
import com.velviria.feelsowarm.discover.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频的猜你喜欢
 */
public class VideoGuessYouLikeAdapter extends DelegateAdapter.Adapter {
    /**
     * The cast holds because onCreateViewHolder returns a VideoViewHolder for every view type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // 绑定数据
        bindViewHolder((VideoViewHolder) viewHolder, position);
    }

    /**
     * viewType is ignored, so every row in this section uses the same card layout.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 创建ViewHolder
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Kept by reference as passed to the constructor, not copied. getItemCount and every bind read
     * it directly, so a caller that changes the list must notify the adapter.
     */
    private List<VideoDetailModel.ListBean> beanList;
    /**
     * Held weakly so the adapter does not keep the Activity alive. get() can return null once the
     * Activity has been collected, and that value is what reaches the image loader.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Read inside the click lambdas at tap time, not at bind time. A listener set after binding
     * still receives the taps.
     */
    private PublicItemClickListener clickListener;

    public VideoGuessYouLikeAdapter(Activity activity, List<VideoDetailModel.ListBean>  beanList) {
        activityRef = new WeakReference<>(activity);
        this.beanList = beanList;
    }

    /**
     * Two columns with a 12dp gap between items. The margins are given as left, top, right,
     * bottom: 12dp on the left, 10dp on the right and none above or below.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        int space = DensityUtil.dp2px(12);
        StaggeredGridLayoutHelper helper = new StaggeredGridLayoutHelper(2, space);
        helper.setMargin(space, 0, DensityUtil.dp2px(10), 0);
        return helper;
    }

    @NonNull
    public VideoViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_video_guess_like_item, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Listeners are set again on every bind because holders are recycled. Each lambda captures
     * this position's model, so a reused card never reports the item it showed before.
     */
    public void bindViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoDetailModel.ListBean model = beanList.get(position);

        // Code 0 marks a tap anywhere on the card, as opposed to one of its icons.
        holder.itemView.setOnClickListener(v -> clickListener.onClick(model, 0));
        mmc.image.ImageLoader.getInstance().loadCircleImage(activityRef.get(), model.getAvatar(), holder.headImage, R.drawable.base_default_user_circle);
        mmc.image.ImageLoader.getInstance().loadImage(activityRef.get(), model.getCover_img_url(), holder.coverImage, R.drawable.oms_mmc_transparent);

        bindTags(holder, model);
        holder.titleView.setText(model.getTitle());
        holder.subtitleView.setText(model.getDetail());
        holder.userNameView.setText(model.getUserName());
        // Counts are turned into text first, because passing a number straight to setText would be
        // read as a string resource id.
        holder.commentCountView.setText(String.valueOf(model.getCommentNum()));
        holder.praiseCountView.setText(String.valueOf(model.getPraiseNum()));

        holder.commentIcon.setOnClickListener(v -> clickListener.onClick(model, 3));
        // Code 2 is the only one that also hands the listener the praise icon and its count view,
        // as extra arguments.
        holder.praiseIcon.setOnClickListener(v -> clickListener.onClick(model, 2, holder.praiseIcon, holder.praiseCountView));
        holder.moreIcon.setOnClickListener(v -> clickListener.onClick(model, 1));
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public VideoGuessYouLikeAdapter setItemClickListener(PublicItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * 给tagViews绑定数据
     *
     * @param holder        holder
     * @param video 视频实体类
     */
    private void bindTags(@NonNull VideoGuessYouLikeAdapter.VideoViewHolder holder, VideoDetailModel.ListBean video) {
        // TagUtil receives the holder's three tag views in tag1–tag3 order, together with the
        // model's tag list. How the views are filled from a shorter, longer or null list is left
        // to TagUtil.
        List<String> videoTags = video.getTag();
        TagUtil.setTags(holder.tagViews, videoTags);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the section shows no rows instead of failing.
        return beanList != null ? beanList.size() : 0;
    }

    /**
     * Looks up each child view once, when the holder is created, so binding a recycled card needs
     * no findViewById calls.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout rootLayout;
        private ImageView coverImage;
        private ImageView startIcon;
        private TextView titleView;
        private List<TextView> tagViews;
        private TextView subtitleView;
        private ImageView headImage;
        private TextView userNameView;
        private TextView descView;
        private View lineView;

        private ImageView commentIcon;
        private TextView commentCountView;
        private ImageView praiseIcon;
        private TextView praiseCountView;
        private ImageView moreIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.vidio_item_view);
            coverImage = itemView.findViewById(R.id.warm_discover_item_video);
            startIcon = itemView.findViewById(R.id.discover_guess_video_item_start);
            titleView = itemView.findViewById(R.id.discover_guess_video_item_title);

            // The order of this list is the order TagUtil sees, first tag view first.
            tagViews = new ArrayList<>();
            tagViews.add(itemView.findViewById(R.id.discover_guess_video_item_tag1));
            tagViews.add(itemView.findViewById(R.id.discover_guess_video_item_tag2));
            tagViews.add(itemView.findViewById(R.id.discover_guess_video_item_tag3));

            subtitleView = itemView.findViewById(R.id.discover_guess_video_item_subtitle);
            headImage = itemView.findViewById(R.id.discover_guess_video_item_head);
            userNameView = itemView.findViewById(R.id.discover_guess_video_item_username);
            descView = itemView.findViewById(R.id.discover_guess_video_item_des);
            lineView = itemView.findViewById(R.id.discover_guess_video_item_line);
            commentIcon = itemView.findViewById(R.id.discover_guess_video_item_comment);
            commentCountView = itemView.findViewById(R.id.discover_guess_video_item_comment_number);
            praiseIcon = itemView.findViewById(R.id.discover_guess_video_item_zan);
            praiseCountView = itemView.findViewById(R.id.discover_guess_video_item_zan_number);
            moreIcon = itemView.findViewById(R.id.discover_item_more);
        }
    }

}
