/*
 * Shows video search results as a two-column staggered grid section of a vlayout DelegateAdapter.
 * Each bind fills the title, author, signature, like and comment counts, avatar and cover, and
 * makes the card open a video browsing page through the discover service. The bind also sets each
 * card's top and bottom margins from the holder's layout position and the list size, so that only
 * the outer rows get extra spacing. The video list is kept by reference and is not copied.
 */
package com.velviria.feelsowarm.search.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.bean.SearchResultVideoModel;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class ResultVideoAdapter extends DelegateAdapter.Adapter{

    /**
     * Held weakly, so this adapter does not keep the activity alive; get() is called only when the
     * click handler runs.
     */
    private WeakReference<Activity> activityRef;
    private List<SearchResultVideoModel.SearchVideo> videos;

    public ResultVideoAdapter(Activity activity,List<SearchResultVideoModel.SearchVideo> videos) {
        this.activityRef = new WeakReference<>(activity);
        this.videos = videos;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One 13dp value serves as the gap between the two columns and as the left and right
        // margins, so the outer edges match the middle gutter.
        int space = DensityUtil.dp2px(13f);
        StaggeredGridLayoutHelper staggeredGridLayoutHelper = new StaggeredGridLayoutHelper(2, space);
        staggeredGridLayoutHelper.setMarginLeft(space);
        staggeredGridLayoutHelper.setMarginRight(space);
        return staggeredGridLayoutHelper;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    @NonNull
    public VideoViewHolder createVideoViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only VideoViewHolder instances here.
        bindVideoItem((VideoViewHolder) holder, position);
    }

    public void bindVideoItem(@NonNull VideoViewHolder holder, int position) {
        // Looks the item up by the position argument, which is local to this sub-adapter.
        SearchResultVideoModel.SearchVideo model = videos.get(position);
        holder.titleView.setText(model.getTitle());
        holder.userNameView.setText(model.getUser_name());
        holder.userDesView.setText(model.getSignature());
        holder.zanNumberView.setText(String.valueOf(model.getPraise_num()));
        holder.newsNumberView.setText(String.valueOf(model.getComment_num()));
        // The avatar is loaded as a circle; the cover goes into the thumbnail view after its blend
        // drawable is set.
        ImageLoadUtils.loadUserCircle(holder.userHeadView, model.getAvatar());
        holder.thumbView.setBlendDrawable(R.drawable.base_image_placeholder);
        ImageLoadUtils.load(holder.thumbView, model.getCover_img_url());
        holder.itemView.setOnClickListener(v -> openVideoDetail(model,v));
        // The cast relies on the RecyclerView using vlayout's VirtualLayoutManager, which gives
        // each child these layout params.
        VirtualLayoutManager.LayoutParams layoutParams = (VirtualLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Layout positions 0 and 1 make up the first row of the two columns, so only they get the
        // 13dp top margin; every other card has its top margin reset to 0.
        if(holder.getLayoutPosition() < 2){
            layoutParams.topMargin = DensityUtil.dp2px(13f);
        }else{
            layoutParams.topMargin = 0;
        }
        // With an even size the last two positions close the two columns; with 4 videos, positions
        // 2 and 3 get the 13dp bottom margin. With an odd size such as 5, only position 4 does.
        if(videos.size() % 2 == 0){
            if(holder.getLayoutPosition() == videos.size() - 2 || holder.getLayoutPosition() == videos.size() - 1){
                layoutParams.bottomMargin = DensityUtil.dp2px(13f);
            }else{
                layoutParams.bottomMargin = 0;
            }
        }else{
            if(holder.getLayoutPosition() == videos.size() - 1){
                layoutParams.bottomMargin = DensityUtil.dp2px(13f);
            }else{
                layoutParams.bottomMargin = 0;
            }
        }
        // Setting the params again makes the view take up the changed margins on its next layout.
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * Holds the card's views, found once when the holder is created.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private MsgThumbImageView thumbView;
        private TextView userNameView;
        private TextView userDesView;
        private TextView zanNumberView;
        private TextView newsNumberView;
        private ImageView userHeadView;
        private ImageView likeView;

        VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.search_result_video_item_title);
            thumbView = itemView.findViewById(R.id.search_result_video_item_video);
            userNameView = itemView.findViewById(R.id.search_result_video_item_user_name);
            userDesView = itemView.findViewById(R.id.search_result_video_item_user_des);
            zanNumberView = itemView.findViewById(R.id.search_result_video_item_zan_number);
            newsNumberView = itemView.findViewById(R.id.search_result_video_item_news_number);
            userHeadView = itemView.findViewById(R.id.search_result_video_item_user_head);
            likeView = itemView.findViewById(R.id.search_result_video_item_like);
        }
    }

    private void openVideoDetail(SearchResultVideoModel.SearchVideo model,View view){
        DiscoverService discoverService = (DiscoverService) Router.getInstance().getService(DiscoverService.class.getSimpleName());
        // Passes the activity, the fixed value 3 and the video id as text; the id is converted
        // with String.valueOf because the service takes a String.
        discoverService.openDiscoveryBrowsingActivity(
                activityRef.get(),
                3,
                String.valueOf(model.getId())
        );
    }

    @Override
    public int getItemCount() {
        // A null list reports zero cards.
        return videos != null ? videos.size() : 0;
    }
}
