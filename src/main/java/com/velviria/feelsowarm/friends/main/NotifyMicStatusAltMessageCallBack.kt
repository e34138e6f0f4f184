/*
 * Fills an outgoing BaseMessageModel by writing the whole NotifyMicStatusModel as JSON into its
 * msg field.
 */
package com.velviria.feelsowarm.friends.main

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.friends.model.NotifyMicStatusModel

class NotifyMicStatusAltMessageCallBack<T>(private val status: NotifyMicStatusModel) :
    BaseCallBack<T> {
    override fun call(o: T) {
        fillMessage(o as BaseMessageModel)
    }

    fun fillMessage(it: BaseMessageModel) {
        // The status is serialized when the message is filled, so changes made to it before then
        // are included.
        it.msg = GsonHolder.toJson(status)
    }
}
