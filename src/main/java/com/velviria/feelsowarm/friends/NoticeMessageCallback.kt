/*
 * Sets a message model's text to the JSON form of an all-channel notice, serialized through
 * GsonHolder, overwriting any earlier text.
 */
package com.velviria.feelsowarm.friends

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.bean.reward.BaseAllChannelNoticeModel
import com.velviria.feelsowarm.base.http.GsonHolder

private class NoticeMessageCallback(
    private val notice: BaseAllChannelNoticeModel
) : BaseCallBack<BaseMessageModel> {

    override fun call(model: BaseMessageModel) {
        model.msg = GsonHolder.toJson(notice)
    }
}
