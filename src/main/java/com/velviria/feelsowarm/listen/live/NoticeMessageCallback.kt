/*
 * Puts a channel notice into a message by serializing the whole notice to JSON with GsonHolder
 * when call runs, and storing that string in msg.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.bean.reward.BaseAllChannelNoticeModel
import com.velviria.feelsowarm.base.http.GsonHolder

class NoticeMessageCallback(private val notice: BaseAllChannelNoticeModel): BaseCallBack<BaseMessageModel> {
  override fun call(messageModel: BaseMessageModel) {
    fillNoticeMessage(messageModel)
  }

  private fun fillNoticeMessage(messageModel: BaseMessageModel) {
    messageModel.apply {
      msg = GsonHolder.toJson(notice)
    }
  }
}
