/*
 * Fills a message model with fields from a chat-room model and with a cover URL held in a shared
 * reference, when call runs.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.listen_component.bean.ChatRoomModel
import kotlin.jvm.internal.Ref

class ChatRoomMessageCallback(private val chatRoomModel: ChatRoomModel,
                              private val coverRef: Ref.ObjectRef<String?>): BaseCallBack<BaseMessageModel> {
  override fun call(messageModel: BaseMessageModel) {
    fillChatRoomMessage(messageModel)
  }

  private fun fillChatRoomMessage(messageModel: BaseMessageModel) {
    messageModel.apply {
      msg = "${chatRoomModel.id}"
      // The reference is read when call runs, not when the callback is created, so a cover set
      // later is still picked up.
      coverURL = coverRef.element
      theme = "${chatRoomModel.past_time}"
      obj = chatRoomModel.server_time
      introduction = chatRoomModel.serve_introduction
    }
  }
}
