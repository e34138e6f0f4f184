/*
 * Fills an outgoing BaseMessageModel by copying the string held in a shared Ref into its decorate
 * field.
 */
package com.velviria.feelsowarm.friends.main

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack

import kotlin.jvm.internal.Ref

/**
 * 封装着装的消息
 */
class DecorateMessageCallBack<T>(private val decorateRef: Ref.ObjectRef<String>) :
    BaseCallBack<T> {
    override fun call(o: T) {
        fillMessage(o as BaseMessageModel)
    }

    fun fillMessage(it: BaseMessageModel) {
        // The Ref element is read when the message is filled, so any value assigned to the Ref
        // after construction is used.
        it.decorate = decorateRef.element
    }
}
