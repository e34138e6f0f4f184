/*
 * Binds favorited videos into the base_item_video layout by view id, filling the title, user name,
 * comment and praise counts, avatar and cover image. Taps reach the listener with code 0 for the
 * row, 3 for the comment view, 2 for the praise view and 1 for the more view.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;

public class FavVideoNewAdapter extends BaseFavNewAdapter<CollectListModel.ListBean> {

    public FavVideoNewAdapter() {
        super(R.layout.base_item_video);
    }

    @Override
    protected void convert(BaseViewHolder holder, CollectListModel.ListBean data) {
        holder
                .setText(R.id.warm_discover_item_title, data.getTitle())
                .setText(R.id.warm_discover_item_username, data.getUserName())
                .setText(R.id.warm_discover_item_comment_number, String.valueOf(data.getCommentNum()))
                .setText(R.id.warm_discover_item_zan_number, String.valueOf(data.getPraiseNum()));
        ImageLoadUtils.loadUserCircle(holder.getView(R.id.warm_discover_item_head), data.getAvatar());
        ImageLoadUtils.load(holder.getView(R.id.warm_discover_item_video), (Object) data.getCover_img_url());


        // The more view is made visible on every bind, so each row, recycled or new, shows the
        // control that raises code 1.
        holder.setVisible(R.id.discover_item_more, true);
        holder.itemView.setOnClickListener(view -> onItemClick(data, view));
        holder.setOnClickListener(R.id.warm_discover_item_comment, view -> onCommentClick(data, holder, view));
        holder.setOnClickListener(R.id.warm_discover_item_zan, view -> onPraiseClick(data, holder, view));
        holder.setOnClickListener(R.id.discover_item_more, view -> onMoreClick(data, view));
    }

    private void onItemClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 0, new Object[0]);
    }

    private void onCommentClick(CollectListModel.ListBean data, BaseViewHolder holder, View view) {
        // Unlike FavVideoAdapter, code 3 here carries extras: the tapped comment view and the
        // comment count view.
        getListener().onClick(data, 3, new Object[]{
                view,
                holder.getView(R.id.warm_discover_item_comment_number)
        });
    }

    /**
     * The tapped praise view comes first and the praise count view second, the same order
     * FavVideoAdapter uses for code 2.
     */
    private void onPraiseClick(CollectListModel.ListBean data, BaseViewHolder holder, View view) {
        getListener().onClick(data, 2, new Object[]{
                view,
                holder.getView(R.id.warm_discover_item_zan_number)
        });
    }

    private void onMoreClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 1, new Object[0]);
    }
}
