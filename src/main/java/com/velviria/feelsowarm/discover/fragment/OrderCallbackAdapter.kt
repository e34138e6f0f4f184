/*
 * Wraps a Kotlin lambda as an OrderAsync.OnDataCallBack, passing each callback's data straight
 * through to it.
 */
package com.velviria.feelsowarm.discover.fragment

import oms.mmc.pay.OrderAsync

/**
 * 支付回调适配器：将 [OrderAsync.OnDataCallBack] 的回调转发给 Kotlin 的 lambda。
 */
class OrderCallbackAdapter(
    private val callback: (Any?) -> Unit
) : OrderAsync.OnDataCallBack<Any> {

    override fun onCallBack(data: Any?) {
        callback(data)
    }
}
