/*
 * Logs a line, then synchronously emits exactly one true and completes for each subscriber. The
 * empty disposable passed first has nothing to cancel.
 */
package com.velviria.feelsowarm.listen.live

import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposables
import oms.mmc.util.LogUtil

class RequestDownMicSource : ObservableSource<Boolean> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RequestDownMicSource() }
    }

    
    override fun subscribe(observer: Observer<in Boolean>) {
        LogUtil.log("[LiveRoomPresenter] rxRequestDownMic onErrorResumeNext")
        observer.onSubscribe(Disposables.empty())
        observer.onNext(true)
        observer.onComplete()
    }
}
