/*
 * Observer for the mic action update that updateLinkMicState sends; onNext passes the Void result
 * on to onLinkMicStateUpdated.
 */
package com.velviria.feelsowarm.listen_component.presenter

import com.velviria.feelsowarm.base.network.ResultObserver

class LinkMicStateObserver internal constructor() : ResultObserver<Void>() {
    override fun onNext(t: Void) {
        onLinkMicStateUpdated(t)
    }

    internal fun onLinkMicStateUpdated(t: Void) {
    }

    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
    }
}
