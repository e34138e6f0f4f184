/*
 * Serializes the mic model given at construction to JSON with GsonHolder and stores the result as
 * the body of each message it receives. Serialization happens on every call, so the model's state
 * at call time is what gets written.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.UpingMicModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.http.GsonHolder

class UpingMicCallback : BaseCallBack<BaseMessageModel> {
    private val upingMicModel: UpingMicModel

    constructor(upingMicModel: UpingMicModel) {
        this.upingMicModel = upingMicModel
    }

    override fun call(arg: BaseMessageModel?) {
        applyUpingMic(arg)
    }

    open fun applyUpingMic(baseMsg: BaseMessageModel?) {
        baseMsg!!.msg = GsonHolder.toJson(upingMicModel)
    }
}
