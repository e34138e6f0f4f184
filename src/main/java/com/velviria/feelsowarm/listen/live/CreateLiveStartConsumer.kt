/*
 * Runs when a subscription starts and only writes a log line; the subscription handle it receives
 * is ignored. One shared instance is created lazily.
 */
package com.velviria.feelsowarm.listen.live

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import oms.mmc.util.LogUtil

class CreateLiveStartConsumer : Consumer<Disposable> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CreateLiveStartConsumer() }
    }

    override fun accept(disposable: Disposable) {
        logStartLive(disposable)
    }

    open fun logStartLive(disposable: Disposable?) {
        LogUtil.log("[LiveRoomPresenter] rxCreateLiveStartIfHost")
    }
}
