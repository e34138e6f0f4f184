/*
 * Singleton callback passed to rtmProtocol.sendMessageToPeer when declining a link-mic invite. Its
 * call writes a "refuse_link_mic" action message into the outgoing BaseMessageModel and leaves a
 * null model untouched.
 */
package com.velviria.feelsowarm.listen_component.presenter

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.rtm.SignalMsgModel
import com.velviria.feelsowarm.base.callback.BaseCallBack

object RefuseLinkMicCallback : BaseCallBack<BaseMessageModel> {
    override fun call(o: BaseMessageModel?) {
        attachRefuseMessage(o as BaseMessageModel?)
    }

    /**
     * 附加拒绝连麦rtm私信消息
     */
    internal fun attachRefuseMessage(baseMessageModel: BaseMessageModel?) {
        baseMessageModel?.`msg` = SignalMsgModel.createAction("refuse_link_mic").buildMsg()
    }

}
