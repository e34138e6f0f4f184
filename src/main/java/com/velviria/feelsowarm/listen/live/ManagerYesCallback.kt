/*
 * Sets the body of each message it receives to JSON text mapping isManager to yes, serialized by
 * GsonHolder. The message must be non-null or the assertion throws.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.http.GsonHolder

import java.util.HashMap

class ManagerYesCallback : BaseCallBack<BaseMessageModel> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ManagerYesCallback() }
    }

    override fun call(arg: BaseMessageModel?) {
        applyManagerYes(arg)
    }

    open fun applyManagerYes(baseMsg: BaseMessageModel?) {
        val managerMap = HashMap<String, String>()
        managerMap["isManager"] = "yes"
        baseMsg!!.msg = GsonHolder.toJson(managerMap)
    }
}
