/*
 * Logs, then emits a single true and completes for each subscriber, with no asynchronous work.
 */
package com.velviria.feelsowarm.listen.live

import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposables
import oms.mmc.util.LogUtil

class FinishByAdminSource : ObservableSource<Boolean> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FinishByAdminSource() }
    }

    
    override fun subscribe(observer: Observer<in Boolean>) {
        LogUtil.log("[LiveRoomPresenter] rxFinishByAdmin onErrorResumeNext")
        val disposable = Disposables.empty()
        observer.onSubscribe(disposable)
        // Checking disposal after the handshake means a subscriber that cancels inside onSubscribe
        // gets neither the value nor completion.
        if (disposable.isDisposed) return
        observer.onNext(true)
        if (!disposable.isDisposed) observer.onComplete()
    }
}
