/*
 * Accepts a message and leaves it untouched, for places where a callback must be passed but no
 * change to the message is wanted.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack

class EmptyMessageCallback : BaseCallBack<BaseMessageModel> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EmptyMessageCallback() }
    }

    override fun call(arg: BaseMessageModel?) {
        onMessage(arg)
    }

    open fun onMessage(message: BaseMessageModel?) {
        // 空实现
    }
}
