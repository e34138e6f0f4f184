package com.velviria.feelsowarm.listen.live

import io.reactivex.ObservableSource
import io.reactivex.Observer
import oms.mmc.util.LogUtil

class FinishByAdminSource : ObservableSource<Boolean> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FinishByAdminSource() }
    }

    
    /**
     * Emits one true, so a chain falling back here continues as if successful.
     */
    override fun subscribe(observer: Observer<in Boolean>) {
        LogUtil.log("[LiveRoomPresenter] rxFinishByAdmin onErrorResumeNext")
        observer.onNext(true)
    }
}
