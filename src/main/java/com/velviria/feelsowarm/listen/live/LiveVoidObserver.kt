/*
 * Observes a network call whose result carries no value, and ignores both the result and any
 * error.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.network.ResultObserver

class LiveVoidObserver : ResultObserver<Void>() {
    override fun onNext(value: Void) {
        handleResult(value)
    }

    open fun handleResult(result: Void?) {
        // 空实现
    }

    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
        // 空实现
    }
}
