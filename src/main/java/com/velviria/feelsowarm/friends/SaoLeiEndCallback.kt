/*
 * Forwards a received string, possibly null, to the shared ImMessageManager's sendSaoLeiEnd; being
 * an object, it holds no state of its own.
 */
package com.velviria.feelsowarm.friends

import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.listen_component.util.ImMessageManager

private object SaoLeiEndCallback : BaseCallBack<String?> {

    override fun call(value: String?) {
        ImMessageManager.getInstance().sendSaoLeiEnd(value)
    }
}
