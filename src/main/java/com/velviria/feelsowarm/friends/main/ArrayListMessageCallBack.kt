/*
 * Fills an outgoing BaseMessageModel by writing the JSON form of the given list into its msg
 * field.
 */
package com.velviria.feelsowarm.friends.main

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.http.GsonHolder

import java.util.ArrayList

class ArrayListMessageCallBack<T>(private val list: ArrayList<*>) :
    BaseCallBack<T> {
    override fun call(o: T) {
        // o must be a BaseMessageModel, or the cast throws; the list is serialized at call time,
        // so it reflects its current contents.
        fillMessage(o as BaseMessageModel)
    }

    fun fillMessage(it: BaseMessageModel) {
        it.msg = GsonHolder.toJson(list)
    }
}
