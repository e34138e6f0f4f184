/*
 * Binds saved article posts through the BaseViewHolder adapter base, which inflates
 * mine_fav_article_item itself and calls convert for each row with its item. convert sets text by
 * view id and wires taps to getListener with the same action codes as FavArticleAdapter: 0 for the
 * card, 1 for more, 2 for zan and 3 for comment.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;

/**
 * 表示收藏 文章的adapter
 *
 */
public class FavArticleNewAdapter extends BaseFavNewAdapter<CollectListModel.ListBean> {

    public FavArticleNewAdapter() {
        super(R.layout.mine_fav_article_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, CollectListModel.ListBean item) {
        holder.setText(R.id.mine_fav_article_item_title, item.getTitle());
        holder.setText(R.id.mine_fav_article_item_username, item.getUserName());
        holder.setText(R.id.mine_fav_article_item_subtitle, item.getDesc());
        // String.valueOf matters here: an int argument would select the string-resource overload
        // of setText instead of showing the number.
        holder.setText(R.id.mine_fav_article_item_news_number, String.valueOf(item.getCommentNum()));
        holder.setText(R.id.mine_fav_article_item_zan_number, String.valueOf(item.getPraiseNum()));
        ImageLoadUtils.loadUserCircle(holder.getView(R.id.mine_fav_article_item_head), item.getAvatar());

        // listener
        holder.itemView.setOnClickListener(v -> onItemClicked(item, v));
        // For comment and zan, the clicked view v is the icon registered under that id. The count
        // view is looked up from the same holder, so the receiver gets both views of this row.
        holder.setOnClickListener(R.id.mine_fav_article_item_news, v -> onCommentClicked(item, holder, v));
        holder.setOnClickListener(R.id.mine_fav_article_item_zan, v -> onZanClicked(item, holder, v));
        holder.setOnClickListener(R.id.mine_fav_article_item_more, v -> onMoreClicked(item, v));

    }

    private void onItemClicked(CollectListModel.ListBean bean, View v) {
        getListener().onClick(bean, 0);
    }

    private void onCommentClicked(CollectListModel.ListBean bean, BaseViewHolder holder, View v) {
        getListener().onClick(bean, 3, v, holder.getView(R.id.mine_fav_article_item_news_number));
    }

    private void onZanClicked(CollectListModel.ListBean bean, BaseViewHolder holder, View v) {
        getListener().onClick(bean, 2, v, holder.getView(R.id.mine_fav_article_item_zan_number));
    }

    private void onMoreClicked(CollectListModel.ListBean bean, View v) {
        getListener().onClick(bean, 1);
    }


}
