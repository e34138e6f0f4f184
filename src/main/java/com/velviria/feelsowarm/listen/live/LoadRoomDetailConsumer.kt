/*
 * Runs when a subscription starts: it logs a line and records the start timing point under
 * live_enter. The end point recorded by LoadDetailEndConsumer under the same tag is paired with
 * it.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.util.UsedTimeUtils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import oms.mmc.util.LogUtil

class LoadRoomDetailConsumer : Consumer<Disposable> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoadRoomDetailConsumer() }
    }

    override fun accept(disposable: Disposable) {
        logLoadRoom(disposable)
    }

    open fun logLoadRoom(disposable: Disposable?) {
        LogUtil.log("[LiveRoomPresenter] rxLoadRoomDetail")
        UsedTimeUtils.printUsed("live_enter", "initLiveRoom start loadDetail")
    }
}
