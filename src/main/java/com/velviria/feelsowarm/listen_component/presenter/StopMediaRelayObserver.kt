/*
 * Plain RxJava Observer for stopChannelMediaRelay, subscribed on the main thread; each emitted
 * value is cast to Number, converted to Int and passed to onRelayStopped.
 */
package com.velviria.feelsowarm.listen_component.presenter

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class StopMediaRelayObserver internal constructor() : Observer<Any> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: Any) {
        onRelayStopped((t as Number).toInt())
    }

    override fun onError(e: Throwable) {
    }

    internal fun onRelayStopped(value: Int) {
    }
}
