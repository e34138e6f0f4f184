/*
 * Sets a message model's text to the JSON form of one reward gift, serialized through the shared
 * GsonHolder, replacing any text already there.
 */
package com.velviria.feelsowarm.friends

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel
import com.velviria.feelsowarm.base.http.GsonHolder

private class GiftMessageCallback(private val gift: RewardGiftListModel.GiftBean) : BaseCallBack<BaseMessageModel> {

    override fun call(model: BaseMessageModel) {
        model.msg = GsonHolder.toJson(gift)
    }
}
