/*
 * Fills an outgoing BaseMessageModel by writing the JSON of the MicModel's list into its msg
 * field.
 */
package com.velviria.feelsowarm.friends.main

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.friends.model.MicModel

class MicListMessageCallBack<T>(private val micModel: MicModel) :
    BaseCallBack<T> {
    override fun call(o: T) {
        fillMessage(o as BaseMessageModel)
    }

    fun fillMessage(it: BaseMessageModel) {
        // getList is called each time a message is filled, so the JSON holds the list's contents
        // at that moment.
        it.msg = GsonHolder.toJson(micModel.getList())
    }
}
