/*
 * Binds a list of article beans into a two-column staggered grid section of a vlayout
 * DelegateAdapter, one card per bean. onCreateViewHolder and onBindViewHolder hand off to
 * createItemViewHolder and bindItem, which inflate the card layout and fill its title, tags,
 * digest, avatar, user name and comment and zan counts. Taps on the card and its icons go to the
 * PublicItemClickListener set through setClickListener, with the bean and an int code telling
 * which part was tapped. The adapter keeps the caller's list reference rather than a copy, so its
 * size is read again on every getItemCount call.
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
import com.velviria.feelsowarm.base.bean.DetailModel.ArticleDetailModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.util.TagUtil;
import com.velviria.feelsowarm.discover.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mmc.image.ImageLoader;

/**
 * 文章滑动列表的 Recycler Adapter
 */
public class ArticleGuessYouLikeAdapter extends DelegateAdapter.Adapter {

    /**
     * Held weakly so the adapter does not keep the activity alive; get() returns null once the
     * activity has been collected, and that value is what the image loader receives.
     */
    private WeakReference<Activity> activityRef;
    /**
     * May be null, in which case getItemCount reports 0; positions given to bindItem and bindTags
     * index this list directly.
     */
    private List<ArticleDetailModel.ListBean> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only place holders for this adapter
        // are built.
        bindItem((ArticleViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Read inside each click lambda when a tap happens, not when the item is bound, so setting it
     * later still affects cards already on screen.
     */
    private PublicItemClickListener clickListener;

    /**
     * 设置点击监听
     */
    public ArticleGuessYouLikeAdapter setClickListener(PublicItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public ArticleGuessYouLikeAdapter(Activity activity, List<ArticleDetailModel.ListBean> items) {
        this.items = items;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The same 12dp value is both the gap between the two columns and the left margin; the
        // right margin is 10dp and top and bottom are 0.
        int space = DensityUtil.dp2px(12.0F);
        StaggeredGridLayoutHelper gridLayoutHelper = new StaggeredGridLayoutHelper(2, space);
        gridLayoutHelper.setMargin(space, 0, DensityUtil.dp2px(10.0F), 0);
        return gridLayoutHelper;
    }

    @NonNull
    public ArticleViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_article_guess_like_item, parent, false);

        return new ArticleViewHolder(itemView);
    }

    public void bindItem(@NonNull ArticleViewHolder holder, int position) {
        // The bean is captured by the click lambdas below, so a tap reports the item bound here
        // rather than looking the position up again.
        ArticleDetailModel.ListBean articalItem = items.get(position);

        // Code 0 stands for a tap on the whole card; the icons below use 3 for the news icon, 2
        // for the zan icon and 1 for the more icon.
        holder.itemView.setOnClickListener((v) -> clickListener.onClick(articalItem,0));
        holder.titleView.setText(articalItem.getTitle());
        bindTags(holder, position);
        holder.subtitleView.setText(articalItem.getDigest());

        ImageLoader.getInstance().loadCircleImage(activityRef.get(), articalItem.getAvatar(), holder.headView, R.drawable.base_default_user_circle);

        holder.usernameView.setText(articalItem.getUserName());
        holder.newsCountView.setText(String.valueOf(articalItem.getCommentNum()));
        holder.zanCountView.setText(String.valueOf(articalItem.getPraiseNum()));

        holder.newsIcon.setOnClickListener((view)->{ clickListener.onClick(articalItem, 3); });
        // Only the zan tap passes extra arguments: the zan icon and its count view, along with the
        // bean.
        holder.zanIcon.setOnClickListener((view)->{ clickListener.onClick(articalItem, 2, holder.zanIcon, holder.zanCountView); });
        holder.moreIcon.setOnClickListener((view)->{ clickListener.onClick(articalItem, 1); });
    }

    private void bindTags(@NonNull ArticleViewHolder holder, int position) {
        // The tag list is read again from the list by position instead of reusing the bean fetched
        // in bindItem; both refer to the same element.
        List<String> tags = items.get(position).getTag();

        TagUtil.setTags(holder.tagViews, tags);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up each child view once when the card is inflated, so binding reads fields instead of
     * searching the view tree again. tagViews keeps the three tag views in the order tag1, tag2,
     * tag3 for TagUtil.
     */
    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout rootLayout;
        private TextView titleView;
        private List<TextView> tagViews;
        private TextView subtitleView;
        private ImageView headView;
        private TextView usernameView;
        private TextView descriptionView;
        private ImageView newsIcon;
        private TextView newsCountView;
        private ImageView zanIcon;
        private TextView zanCountView;
        private ImageView moreIcon;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.artical_item_view);
            titleView = itemView.findViewById(R.id.discover_guess_artical_item_title);
            tagViews = new ArrayList<>();
            tagViews.add(itemView.findViewById(R.id.discover_guess_artical_item_tag1));
            tagViews.add(itemView.findViewById(R.id.discover_guess_artical_item_tag2));
            tagViews.add(itemView.findViewById(R.id.discover_guess_artical_item_tag3));
            subtitleView = itemView.findViewById(R.id.discover_guess_artical_item_subtitle);
            headView = itemView.findViewById(R.id.discover_guess_artical_item_head);
            usernameView = itemView.findViewById(R.id.discover_guess_artical_item_username);
            descriptionView = itemView.findViewById(R.id.discover_guess_artical_item_des);
            newsIcon = itemView.findViewById(R.id.discover_guess_artical_item_news);
            newsCountView = itemView.findViewById(R.id.discover_guess_artical_item_news_number);
            zanIcon = itemView.findViewById(R.id.discover_guess_artical_item_zan);
            zanCountView = itemView.findViewById(R.id.discover_guess_artical_item_zan_number);
            moreIcon = itemView.findViewById(R.id.discover_item_more);

        }
    }
}
