package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.GuardUpGradeActionModel
import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.callback.BaseCallBack

class GuardGradeMessageCallback(private val liveModel: LiveModel,
                                private val liveRoomFragment: LiveRoomFragment,
                                private val guardUpGradeModel: GuardUpGradeActionModel): BaseCallBack<BaseMessageModel> {
  /**
   * A null message is accepted because the message is never touched.
   */
  override fun call(messageModel: BaseMessageModel?) {
    fillGuardGradeMessage(messageModel)
  }

  // The new grade is written to the live model, not to the passed message.
  private fun fillGuardGradeMessage(messageModel: BaseMessageModel?) {
    // Stored as text, for example newGrade 3 gives msg "3"; every call overwrites the previous
    // value.
    liveModel.msg = "${guardUpGradeModel.newGrade}"
  }
}
