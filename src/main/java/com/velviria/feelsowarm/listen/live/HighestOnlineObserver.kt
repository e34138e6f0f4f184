/*
 * Handles a network result by logging only. A value goes through onSent, which logs a fixed line
 * whatever the flag is. An error logs the HTTP code and message.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.network.ResultObserver
import oms.mmc.util.LogUtil

class HighestOnlineObserver : ResultObserver<Boolean>() {
    override fun onNext(value: Boolean) {
        onSent(value!!)
    }

    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
        // A null message is logged as empty text.
        val message = ("[LiveRoomPresenter] sendUploadHighestOnlineNumber onError, httpErrCode: "
                + httpErrCode + " , msg: " + (msg ?: ""))
        LogUtil.log(message)
    }

    
    open fun onSent(success: Boolean) {
        LogUtil.log("[LiveRoomPresenter] sendUploadHighestOnlineNumber onNext!")
    }
}
