/*
 * Observes a request that returns a StateResult, logs the result at debug level when it arrives,
 * and handles errors by doing nothing.
 */
package com.velviria.feelsowarm.friends.main

import com.velviria.feelsowarm.base.bean.StateResult
import com.velviria.feelsowarm.base.network.ResultObserver

import oms.mmc.util.LogUtil

class SetManagerCallBack : ResultObserver<StateResult>() {

    override fun onNext(objRoot: StateResult) {
        this.onStateResult(objRoot)
    }

    fun onStateResult(objRoot: StateResult) {
        // 设置成功
        LogUtil.debug("test", "设置房管成功, code  => " + objRoot)

    }

    /**
     * The HTTP code, result code and message are all dropped here, so callers get no signal on
     * failure.
     */
    override fun onError(httpErrCode: Int, code: Int, msg: String?) {

    }
}
