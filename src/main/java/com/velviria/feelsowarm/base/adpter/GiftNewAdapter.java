/*
 * Adapter for gift items that shows name, coin price, icon and a selected background, with
 * optional colour and background overrides. The three-argument constructor sets the overrides;
 * Integer.MIN_VALUE in those fields means the layout's defaults are kept. One selected position is
 * tracked. setSelectedPosition changes it and redraws the whole list, and getSelectedItem returns
 * the item at that position.
 */
package com.velviria.feelsowarm.base.adpter;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;
import com.velviria.plat.base.R;

public class GiftNewAdapter extends BaseQuickAdapter<RewardGiftListModel.GiftBean, BaseViewHolder> {

    /**
     * Integer.MIN_VALUE marks "not set", so convert skips the matching override; the same applies
     * to the two fields below.
     */
    private int nameColor = Integer.MIN_VALUE;
    private int coinColor = Integer.MIN_VALUE;
    private int backgroundRes = Integer.MIN_VALUE;

    // 默认 0  选中
    private int selectedPosition = 0;

    public GiftNewAdapter() {
        super(R.layout.listen_component_gift_item);
    }

    public GiftNewAdapter(@ColorInt int nameColor, @ColorInt int coinColor, @DrawableRes int backgroundRes) {
        super(R.layout.listen_component_gift_item);
        this.nameColor = nameColor;
        this.coinColor = coinColor;
        this.backgroundRes = backgroundRes;
    }

    /**
     * 设置选中的position
     *
     * @param position
     * @return true 标示发生变化
     */
    public boolean setSelectedPosition(int position) {
        // Only a different position redraws the list. For example, going from 0 to 3 returns true,
        // but 3 to 3 returns false and triggers no refresh.
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
            return true;
        }

        return false;
    }

    /**
     * 获取 选中Item
     */
    public RewardGiftListModel.GiftBean getSelectedItem() {
        // A value of -1 means no selection and yields null; only a caller can set it, through
        // setSelectedPosition.
        if (selectedPosition == -1) {
            return null;
        }
        return getItem(selectedPosition);
    }

    @Override
    protected void convert(BaseViewHolder helper, RewardGiftListModel.GiftBean item) {
        // Overrides are applied on every bind before the text, so recycled rows keep the
        // configured colours.
        if (nameColor != Integer.MIN_VALUE) {
            helper.setTextColor(R.id.listen_component_item_gift_name, nameColor);
        }

        if (coinColor != Integer.MIN_VALUE) {
            helper.setTextColor(R.id.listen_component_item_gift_coin, coinColor);
        }

        if (backgroundRes != Integer.MIN_VALUE) {
            helper.setBackgroundRes(R.id.listen_component_item_bg, backgroundRes);
        }

        helper.setText(R.id.listen_component_item_gift_name, item.getGiftName());
        // Appends the N币 suffix to the coin value, e.g. 20 becomes "20N币".
        helper.setText(R.id.listen_component_item_gift_coin, String.format("%1$sN币", item.getCoin()));

        // Set on every bind, including to false, so a recycled view doesn't keep a stale selected
        // state; only the row at selectedPosition is selected.
        helper.getView(R.id.listen_component_item_bg).setSelected(selectedPosition == helper.getLayoutPosition());
        
        // Icons load without animation, are cached on disk in all forms and scaled to fit inside
        // the view; if loading fails, a bundled gift drawable is shown instead.
        Glide.with(helper.itemView)
                .load(item.getIconUrl())
                .apply(new RequestOptions()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerInside()
                        .error(R.drawable.listen_reward_gift_168))
                .into((ImageView) helper.getView(R.id.listen_component_item_gift_img));
    }
}
