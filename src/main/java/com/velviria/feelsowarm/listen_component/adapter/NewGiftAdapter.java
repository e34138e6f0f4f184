/*
 * Shows reward gifts in a single-layout list of name, coin price and icon, and highlights the row
 * whose adapter position equals selectedPosition.
 */
package com.velviria.feelsowarm.listen_component.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;
import com.velviria.feelsowarm.listen_component.R;

/**
 * @desc 新版礼物Adapter
 */
public class NewGiftAdapter extends BaseQuickAdapter<RewardGiftListModel.GiftBean, BaseViewHolder> {

    public NewGiftAdapter() {
        super(R.layout.listen_compoent_new_gift_item);
    }

    /**
     * Index of the highlighted gift; it starts at 0, so the first gift is highlighted.
     */
    private int selectedPosition = 0;

    @Override
    protected void convert(BaseViewHolder holder, RewardGiftListModel.GiftBean item) {
        // The selected state is set true or false on every bind, so a reused view never keeps a
        // stale highlight.
        holder.getView(R.id.listen_component_item_linear).setSelected(selectedPosition == holder.getAdapterPosition());
        holder.setText(com.velviria.plat.base.R.id.listen_component_item_gift_name, item.getGiftName());
        // Example: a coin value of 520 shows 520N币.
        holder.setText(com.velviria.plat.base.R.id.listen_component_item_gift_coin, String.format("%1$sN币", item.getCoin()));
        // Icons are cached on disk in all forms, drawn without fade, scaled to fit inside the
        // view, and replaced by a default gift picture on error.
        Glide
                .with(holder.itemView)
                .load(item.getIconUrl())
                .apply(new RequestOptions()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerInside()
                    .error(com.velviria.plat.base.R.drawable.listen_reward_gift_168))
                .into((ImageView) holder.getView(com.velviria.plat.base.R.id.listen_component_item_gift_img));

    }
}
