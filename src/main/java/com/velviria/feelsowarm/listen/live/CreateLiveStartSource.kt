package com.velviria.feelsowarm.listen.live

import io.reactivex.ObservableSource
import io.reactivex.Observer
import oms.mmc.util.LogUtil

class CreateLiveStartSource : ObservableSource<Boolean> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CreateLiveStartSource() }
    }

    
    /**
     * Emits one true to each subscriber, so the chain goes on as if successful.
     */
    override fun subscribe(observer: Observer<in Boolean>) {
        LogUtil.log("[LiveRoomPresenter] rxCreateLiveStartIfHost ")
        observer.onNext(true)
    }
}
