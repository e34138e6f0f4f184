/*
 * Copies a live room's announcement, theme and cover URL from a LiveModel into a message model
 * when call runs.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.callback.BaseCallBack

class LiveModelMessageCallback(private val liveModel: LiveModel): BaseCallBack<BaseMessageModel> {

  override fun call(messageModel: BaseMessageModel) {
    fillLiveMessage(messageModel)
  }

  private fun fillLiveMessage(messageModel: BaseMessageModel) {
    messageModel.apply {
      // msg and announcement both receive the announcement, so either field carries it.
      msg = liveModel.announcement
      theme = liveModel.theme
      coverURL = liveModel.cover_url
      announcement = liveModel.announcement
    }
  }
}
