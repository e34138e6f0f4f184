/*
 * Logs a line, then pushes exactly one true value and completion to each subscriber inside
 * subscribe, with no asynchronous work. The empty disposable handed over first means cancelling
 * has nothing to stop.
 */
package com.velviria.feelsowarm.listen.live

import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposables
import oms.mmc.util.LogUtil

class CancelWaitingMicSource : ObservableSource<Boolean> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CancelWaitingMicSource() }
    }

    
    override fun subscribe(observer: Observer<in Boolean>) {
        LogUtil.log("[LiveRoomPresenter] rxCancelWaitingMic onErrorResumeNext")
        observer.onSubscribe(Disposables.empty())
        observer.onNext(true)
        observer.onComplete()
    }
}
