/*
 * Binds saved live shows and replays through the BaseViewHolder adapter base, using
 * mine_fav_live_item, the same layout as FavLiveAdapter. convert sets the user name, signature,
 * theme and cover, and wires card and more taps to codes 0 and 1. bindPlaybackState then chooses
 * between the live view and the replay view.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;

import java.util.Locale;

/**
 * 表示收藏 直播、回听的adapter
 *
 */
public class FavLiveNewAdapter extends BaseFavNewAdapter<CollectListModel.ListBean> {

    public FavLiveNewAdapter() {
        super(R.layout.mine_fav_live_item);
    }

    private void bindPlaybackState(BaseViewHolder holder, CollectListModel.ListBean bean) {
        boolean living = "live".equals(bean.getType());
        // setGone takes a visible flag, so the playing group shows only for live items and the
        // replay text only for the others. Both are set on every bind, so recycled rows switch
        // correctly.
        holder.setGone(R.id.mine_fav_live_item_recommend_playing_view, living);
        holder.setGone(R.id.mine_fav_live_item_recommend_replay, !living);

        if (!living) {
            // As in FavLiveAdapter, a listened_num of 20 gives sec = 60, formatted under
            // Locale.CHINA.
            long sec = bean.getListened_num() * 3;
            holder.setText(R.id.mine_fav_live_item_recommend_replay, String.format(Locale.CHINA, holder.itemView.getContext().getString(
                    R.string.mine_fav_live_item_recommend_replay_time), sec));
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, CollectListModel.ListBean item) {
        holder.setText(R.id.mine_fav_live_item_recommend_user_name, item.getUserName());
        holder.setText(R.id.mine_fav_live_item_recommend_user_des, item.getSignature());
        holder.setText(R.id.mine_fav_live_item_recommend_title, item.getTheme());

        // images
        ImageLoadUtils.load(holder.getView(R.id.mine_fav_live_item_recommend_live), (Object) item.getImage_url());

        holder.itemView.setOnClickListener((v) -> onItemClicked(item, v));
        holder.setOnClickListener(R.id.mine_fav_live_item_more, (v) -> onMoreClicked(item, v));

        bindPlaybackState(holder, item);

    }

    private void onItemClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 0);
    }

    private void onMoreClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 1);
    }


}
