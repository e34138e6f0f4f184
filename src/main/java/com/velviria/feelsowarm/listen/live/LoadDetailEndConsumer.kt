/*
 * Records a timing point under the live_enter tag when the loaded live model arrives; the model
 * itself is not read. One shared instance is created lazily.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.util.UsedTimeUtils
import io.reactivex.functions.Consumer

class LoadDetailEndConsumer : Consumer<LiveModel> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoadDetailEndConsumer() }
    }

    override fun accept(liveModel: LiveModel) {
        logLoadDetailEnd(liveModel)
    }

    open fun logLoadDetailEnd(liveModel: LiveModel?) {
        UsedTimeUtils.printUsed("live_enter", "initLiveRoom end loadDetail")
    }
}
