/*
 * Lets a gift page report a chosen gift with a source type and ask whether a position is its page.
 */
package com.velviria.feelsowarm.reward.view

import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel

interface OnPageSelectCallback {
    fun selectGift(sourceType: Int, giftBean: RewardGiftListModel.GiftBean?)

    fun isSelfPage(position: Int): Boolean

    fun firstInit(sourceType: Int, giftBean: RewardGiftListModel.GiftBean?)
}
