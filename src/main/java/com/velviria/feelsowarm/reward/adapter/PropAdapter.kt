/*
 * Binds prop items into selectable rows with a name, a coin price and a Glide-loaded icon, plus a
 * negative-effect marker controlled by the isFriendRoom flag given at construction. Selection is
 * kept as an index: it starts at 0, setSelectedPosition changes it and redraws every row, and
 * selectedGift returns the item there or null for -1.
 */
package com.velviria.feelsowarm.reward.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel
import com.velviria.feelsowarm.reward.R

class PropAdapter(private val isFriendRoom: Boolean) : BaseQuickAdapter<RewardGiftListModel.GiftBean, BaseViewHolder>(R.layout.reward_item_prop_layout) {

    private var selectedPosition = 0

    val selectedGift: RewardGiftListModel.GiftBean?
        get() = if (selectedPosition == -1) null else getItem(selectedPosition)

    /**
     * Passing the current index again returns false and skips the redraw.
     */
    fun setSelectedPosition(position: Int): Boolean {
        if (selectedPosition != position) {
            selectedPosition = position
            notifyDataSetChanged()
            return true
        }
        return false
    }

    override fun convert(helper: BaseViewHolder, item: RewardGiftListModel.GiftBean) {
        val vLinear = helper.getView<View>(R.id.vRewardItemLinear)
        // The highlight is recomputed on every bind, which is why a selection change needs a
        // full-list refresh.
        vLinear.isSelected = selectedPosition == helper.adapterPosition
        // Negative-effect marker is only relevant in friend rooms
        helper.setGone(R.id.vRewardItemIsNegative, isFriendRoom && item.isNegative == 1)
        helper.setText(R.id.vRewardItemGiftName, item.giftName)
        // The coin value is placed before the suffix, so a coin of 50 shows as "50N币".
        helper.setText(R.id.vRewardItemGiftCoin, String.format("%1\$sN币", item.coin))
        Glide.with(helper.itemView)
                .load(item.iconUrl)
                .apply(RequestOptions().dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerInside()
                        .error(com.velviria.plat.base.R.drawable.listen_reward_gift_168))
                .into(helper.getView<View>(R.id.vRewardItemGiftImg) as ImageView)
    }
}
