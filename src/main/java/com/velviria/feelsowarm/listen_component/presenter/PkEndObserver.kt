/*
 * Observer for the end-battle request sent by pkEnd; each onNext passes its Void response on to
 * handleEndResponse.
 */
package com.velviria.feelsowarm.listen_component.presenter

import com.velviria.feelsowarm.base.network.ResultObserver

class PkEndObserver internal constructor() : ResultObserver<Void>() {
    override fun onNext(t: Void) {
        handleEndResponse(t)
    }

    internal fun handleEndResponse(t: Void) {
    }

    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
    }
}
