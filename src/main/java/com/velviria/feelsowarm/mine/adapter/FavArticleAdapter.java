/*
 * Binds saved article posts into two-column staggered grid cards for a vlayout list.
 * onCreateViewHolder inflates mine_fav_article_item into an ArticleViewHolder, which looks up its
 * child views once. onBindViewHolder then fills that holder from the item at the position and
 * wires its taps. Each tap goes to the listener from getListener with the item and an action code:
 * 0 for the card, 1 for the more icon, 2 for the zan icon and 3 for the comment icon; the last two
 * also pass the icon and its count view.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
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

/**
 * 表示收藏文章，帖子的adapter
 *
 */
public class FavArticleAdapter extends BaseFavAdapter {
    /**
     * Held weakly, so keeping the adapter does not keep the Activity from being garbage collected.
     */
    private WeakReference<Activity> activityRef;

    public FavArticleAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Two-column staggered grid. The one value from DensityUtil.dp2px(10.0F) is both the gap between columns and
     * all four outer margins, so changing it changes both.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        int px10 = DensityUtil.dp2px(10.0F);
        StaggeredGridLayoutHelper helper = new StaggeredGridLayoutHelper(2, px10);
        helper.setMargin(px10, px10, px10, px10);
        return helper;
    }

    /**
     * The cast holds because onCreateViewHolder only returns ArticleViewHolder; any other holder
     * type here would throw ClassCastException.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ArticleViewHolder holder = (ArticleViewHolder) viewHolder;
        this.bindItem(holder, i);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return this.buildViewHolder(viewGroup, viewType);
    }

    /**
     * Inflating with viewGroup as parent and attachToRoot false gives the view the parent's layout
     * params without adding it, since RecyclerView attaches item views itself.
     */
    @NonNull
    public ArticleViewHolder buildViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.mine_fav_article_item, viewGroup, false);
        return new ArticleViewHolder(view);
    }

    /**
     * bean is whatever getItem returns for position i. Listeners are set again on every bind
     * because holders are recycled: each lambda captures this position's bean, so a reused card
     * never reports the item it showed before.
     */
    public void bindItem(@NonNull ArticleViewHolder holder, int i) {
        CollectListModel.ListBean bean = this.getItem(i);
        holder.titleView.setText(bean.getTitle());
        holder.subtitleView.setText(bean.getDesc());
        ImageLoadUtils.loadUserCircle(holder.avatarView, bean.getAvatar());
        holder.userNameView.setText(bean.getUserName());
        // String.valueOf matters here: passing the int straight to TextView.setText would be read
        // as a string resource id, while this way a count of 12 shows as "12".
        holder.newsCountView.setText(String.valueOf(bean.getCommentNum()));
        holder.zanCountView.setText(String.valueOf(bean.getPraiseNum()));

        // listener
        holder.newsIcon.setOnClickListener((v) -> onCommentClicked(bean, holder, v));
        holder.zanIcon.setOnClickListener((v) -> onZanClicked(bean, holder, v));
        holder.moreIcon.setOnClickListener((v) -> onMoreClicked(bean, v));
        holder.itemView.setOnClickListener((v) -> onItemClicked(bean, v));

    }

    private void onCommentClicked(CollectListModel.ListBean bean, ArticleViewHolder holder, View v) {
        // The icon and count view go along with the item, so the receiver can reach this card's
        // comment views directly.
        this.getListener().onClick(bean, 3, holder.newsIcon, holder.newsCountView);
    }

    private void onZanClicked(CollectListModel.ListBean bean, ArticleViewHolder holder, View v) {
        // Same shape as the comment tap, but with code 2 and the zan icon and count view.
        this.getListener().onClick(bean, 2, holder.zanIcon, holder.zanCountView);
    }

    private void onMoreClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 1);
    }

    private void onItemClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 0);
    }

    /**
     * Caches the card's child views so binding does not repeat findViewById. Each id must exist in
     * mine_fav_article_item; otherwise the field stays null, and bindItem throws when it touches a
     * null field it uses.
     */
    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout rootLayout;
        private TextView titleView;
        private TextView subtitleView;
        private ImageView avatarView;
        private TextView userNameView;
        private TextView descView;
        private View dividerView;
        private ImageView newsIcon;
        private TextView newsCountView;
        private ImageView zanIcon;
        private TextView zanCountView;
        private ImageView moreIcon;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.artical_item_view);
            titleView = itemView.findViewById(R.id.mine_fav_article_item_title);
            subtitleView = itemView.findViewById(R.id.mine_fav_article_item_subtitle);
            avatarView = itemView.findViewById(R.id.mine_fav_article_item_head);
            userNameView = itemView.findViewById(R.id.mine_fav_article_item_username);
            descView = itemView.findViewById(R.id.mine_fav_article_item_des);
            dividerView = itemView.findViewById(R.id.mine_fav_article_item_ling);
            newsIcon = itemView.findViewById(R.id.mine_fav_article_item_news);
            newsCountView = itemView.findViewById(R.id.mine_fav_article_item_news_number);
            zanIcon = itemView.findViewById(R.id.mine_fav_article_item_zan);
            zanCountView = itemView.findViewById(R.id.mine_fav_article_item_zan_number);
            moreIcon = itemView.findViewById(R.id.mine_fav_article_item_more);
        }
    }
}
