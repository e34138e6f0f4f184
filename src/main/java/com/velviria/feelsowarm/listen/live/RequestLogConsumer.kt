/*
 * Records a timing point with a fixed label under the live_exit tag whenever a boolean arrives;
 * whether it is true or false is not looked at.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.util.UsedTimeUtils
import io.reactivex.functions.Consumer

class RequestLogConsumer : Consumer<Boolean> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RequestLogConsumer() }
    }

    override fun accept(success: Boolean) {
        logRequest(success)
    }

    open fun logRequest(success: Boolean) {
        UsedTimeUtils.printUsed("live_exit", "请求接口")
    }
}
