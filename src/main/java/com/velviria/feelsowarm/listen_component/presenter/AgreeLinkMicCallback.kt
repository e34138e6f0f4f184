/*
 * Singleton callback passed to rtmProtocol.sendMessageToPeer when accepting a link-mic invite. Its
 * call writes an "agree_link_mic" action message into the outgoing BaseMessageModel and leaves a
 * null model untouched.
 */
package com.velviria.feelsowarm.listen_component.presenter

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.rtm.SignalMsgModel
import com.velviria.feelsowarm.base.callback.BaseCallBack

object AgreeLinkMicCallback : BaseCallBack<BaseMessageModel> {
    override fun call(o: BaseMessageModel?) {
        attachAgreeMessage(o as BaseMessageModel?)
    }

    /**
     * 附加同意连麦rtm私信消息
     */
    internal fun attachAgreeMessage(baseMessageModel: BaseMessageModel?) {
        baseMessageModel?.`msg` = SignalMsgModel.createAction("agree_link_mic").buildMsg()
    }

}
