/*
 * Binds saved audio posts through the BaseViewHolder adapter base, using base_item_audio, the same
 * layout FavAudioAdapter uses. convert fills the title, user name, counts, formatted duration and
 * avatar by view id. It then wires taps to getListener with codes 0 for the card, 1 for more, 2
 * for zan, 3 for comment and 4 for play.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.AudioPlayController;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;

/**
 * 表示收藏 音频 帖子的adapter
 *
 */
public class FavAudioNewAdapter extends BaseFavNewAdapter<CollectListModel.ListBean> {

    public FavAudioNewAdapter() {
        super(R.layout.base_item_audio);
    }

    @Override
    protected void convert(BaseViewHolder holder, CollectListModel.ListBean item) {
        holder.setText(R.id.warm_discover_item_audio_title, item.getTitle());
        holder.setText(R.id.warm_discover_item_username, item.getUserName());
        holder.setText(R.id.warm_discover_item_comment_number, String.valueOf(item.getCommentNum()));
        holder.setText(R.id.warm_discover_item_zan_number, String.valueOf(item.getPraiseNum()));
        // formatSeconds turns the item's time length into the countdown text. It is set on every
        // bind, so a recycled row shows its own duration.
        holder.setText(R.id.warm_discover_item_countdown, AudioPlayController.formatSeconds(item.getTimeLength()));
        ImageLoadUtils.loadUserCircle(holder.getView(R.id.warm_discover_item_head), item.getAvatar());

        // listener
        holder.itemView.setOnClickListener(v -> onItemClicked(item, v));
        // Here the comment tap also passes the clicked icon and its count view, like the zan tap;
        // only the icons get listeners, not the count numbers.
        holder.setOnClickListener(R.id.warm_discover_item_comment, v -> onCommentClicked(item, holder,v));
        holder.setOnClickListener(R.id.warm_discover_item_zan, v -> onZanClicked(item, holder, v));
        holder.setOnClickListener(R.id.discover_item_more, v -> onMoreClicked(item, v));
        holder.setOnClickListener(R.id.warm_discover_item_start_pause, v -> onPlayClicked(item, holder, v));
    }

    private void onItemClicked(CollectListModel.ListBean bean, View v) {
        getListener().onClick(bean, 0);
    }

    private void onCommentClicked(CollectListModel.ListBean bean, BaseViewHolder holder, View v) {
        getListener().onClick(bean, 3, v, holder.getView(R.id.warm_discover_item_comment_number));
    }

    private void onZanClicked(CollectListModel.ListBean bean, BaseViewHolder holder, View v) {
        getListener().onClick(bean, 2, v, holder.getView(R.id.warm_discover_item_zan_number));
    }

    private void onMoreClicked(CollectListModel.ListBean bean, View v) {
        getListener().onClick(bean, 1);
    }

    private void onPlayClicked(CollectListModel.ListBean bean, BaseViewHolder holder, View v) {
        // Code 4 carries the clicked start/pause view, the countdown view and the progress bar,
        // each looked up by id from this row's holder.
        getListener().onClick(bean, 4, v, holder.getView(R.id.warm_discover_item_countdown), holder.getView(R.id.warm_discover_item_audio_progressbar));
    }

}
