/*
 * Binds reward gifts into selectable rows showing the name, the coin price and an icon that Glide
 * loads with full disk caching, centred inside the image view, and falls back to a bundled
 * drawable on error. selectedPosition starts at 0, so the first gift is picked by default;
 * setSelectedPosition moves it and redraws all rows, and selectedGift gives the gift at that index
 * or null for -1.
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

class RewardAdapter : BaseQuickAdapter<RewardGiftListModel.GiftBean, BaseViewHolder>(R.layout.reward_reward_gift_list_layout) {

    private var selectedPosition = 0

    val selectedGift: RewardGiftListModel.GiftBean?
        get() = if (selectedPosition == -1) null else getItem(selectedPosition)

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
        // The highlight follows adapterPosition at bind time.
        vLinear.isSelected = selectedPosition == helper.adapterPosition
        helper.setText(R.id.vRewardItemGiftName, item.giftName)
        // For example, a coin of 100 is shown as "100N币".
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
