/*
 * Singleton callback used by sendStartPkSignal. Its call casts the incoming object to a non-null
 * BaseMessageModel and sets its msg to a "start_pk" action message for the PK opponent.
 */
package com.velviria.feelsowarm.listen_component.presenter

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.rtm.SignalMsgModel
import com.velviria.feelsowarm.base.callback.BaseCallBack

object StartPkCallback : BaseCallBack<BaseMessageModel> {
    override fun call(o: BaseMessageModel?) {
        attachStartPkMessage(o as BaseMessageModel)
    }

    /**
     * 附加开始Pk rtm私信消息
     */
    internal fun attachStartPkMessage(baseMessageModel: BaseMessageModel) {
        baseMessageModel.`msg` = SignalMsgModel.createAction("start_pk").buildMsg()
    }
}
