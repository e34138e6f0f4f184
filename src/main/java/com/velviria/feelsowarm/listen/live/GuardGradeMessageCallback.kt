package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.GuardUpGradeActionModel
import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.callback.BaseCallBack

class GuardGradeMessageCallback(private val liveModel: LiveModel,
                                private val liveRoomFragment: LiveRoomFragment,
                                private val guardUpGradeModel: GuardUpGradeActionModel): BaseCallBack<BaseMessageModel> {
  override fun call(messageModel: BaseMessageModel?) {
    fillGuardGradeMessage(messageModel)
  }

  // The new grade goes into the message for the room, and into this room's guard badge here, since
  // the sender does not receive its own channel message.
  private fun fillGuardGradeMessage(messageModel: BaseMessageModel?) {
    // Stored as text, for example newGrade 3 gives msg "3"; every call overwrites the previous
    // value.
    messageModel?.msg = "${guardUpGradeModel.newGrade}"
    liveModel.guard?.selfGrade = guardUpGradeModel.newGrade
    liveRoomFragment.updateTopGuardGrade(liveModel.guard)
  }
}
