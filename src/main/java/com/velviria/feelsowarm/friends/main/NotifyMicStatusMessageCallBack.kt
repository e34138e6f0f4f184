/*
 * Fills an outgoing BaseMessageModel with the JSON of the given NotifyMicStatusModel, stored in
 * its msg field.
 */
package com.velviria.feelsowarm.friends.main

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.friends.model.NotifyMicStatusModel

class NotifyMicStatusMessageCallBack<T>(private val status: NotifyMicStatusModel) :
    BaseCallBack<T> {
    override fun call(o: T) {
        fillMessage(o as BaseMessageModel)
    }

    fun fillMessage(it: BaseMessageModel) {
        // Serialization happens at call time, so the msg reflects the status object's state when
        // the message is built.
        it.msg = GsonHolder.toJson(status)
    }
}
