/*
 * Binds saved dating-room posts through the BaseViewHolder adapter base, using
 * base_item_datingroom. Each card shows the theme title, the live count in a NumberPeopleView, a
 * cover image and a visible more group. Card taps send code 0 to getListener, and more taps send
 * code 1.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.view.NumberPeopleView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;

/**
 * 表示收藏 相亲房，帖子的adapter
 *
 */
public class FavDatingRoomAdapter extends BaseFavNewAdapter<CollectListModel.ListBean> {

    public FavDatingRoomAdapter() {
        super(R.layout.base_item_datingroom);
    }

    @Override
    protected void convert(BaseViewHolder holder, CollectListModel.ListBean item) {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so each bound card's height follows its
        // content. It is set on every bind, recycled cards included.
        holder.itemView.getLayoutParams().height = -2;
        holder.setText(R.id.discover_item_datingroom_title, item.getTheme());

        NumberPeopleView numberPeopleView = holder.getView(R.id.base_item_numberpeopleview);
        numberPeopleView.setNumber(item.getLiveNum());
        // The cast to Object picks the load overload that takes an Object.
        ImageLoadUtils.load(holder.getView(R.id.discover_item_datingroom_cover), (Object) item.getImage_url());

        holder.setVisible(R.id.discover_item_more_group, true);

        // listener
        holder.itemView.setOnClickListener((v) -> onItemClicked(item, v));
        holder.getView(R.id.discover_item_more).setOnClickListener((v) -> onMoreClicked(item, v));

    }

    private void onItemClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 0);
    }

    private void onMoreClicked(CollectListModel.ListBean bean, View v) {
        this.getListener().onClick(bean, 1);
    }
}
