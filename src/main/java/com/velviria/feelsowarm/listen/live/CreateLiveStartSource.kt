/*
 * On every subscription, logs between the handshake and the value, then emits a single true and
 * completes. Nothing is asynchronous, so the subscriber receives everything before subscribe
 * returns.
 */
package com.velviria.feelsowarm.listen.live

import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposables
import oms.mmc.util.LogUtil

class CreateLiveStartSource : ObservableSource<Boolean> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CreateLiveStartSource() }
    }

    
    override fun subscribe(observer: Observer<in Boolean>) {
        observer.onSubscribe(Disposables.empty())
        LogUtil.log("[LiveRoomPresenter] rxCreateLiveStartIfHost ")
        observer.onNext(true)
        observer.onComplete()
    }
}
