/*
 * Copies the updated guard name into the message's msg field when call runs; no other field on the
 * message is changed.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.UpdateGuardNameModel
import com.velviria.feelsowarm.base.callback.BaseCallBack

class GuardNameMessageCallback(private val updateGuardNameModel: UpdateGuardNameModel): BaseCallBack<BaseMessageModel> {
  override fun call(messageModel: BaseMessageModel) {
    fillGuardNameMessage(messageModel)
  }

  private fun fillGuardNameMessage(messageModel: BaseMessageModel) {
    messageModel.apply {
      msg = updateGuardNameModel.name
    }
  }
}
