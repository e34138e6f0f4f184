/*
 * Overwrites each received message's body with a JSON object whose isManager key is no, built from
 * a one-entry map through GsonHolder. A null message throws at the non-null assertion.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.http.GsonHolder

import java.util.HashMap

class ManagerNoCallback : BaseCallBack<BaseMessageModel> {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ManagerNoCallback() }
    }

    override fun call(arg: BaseMessageModel?) {
        applyManagerNo(arg)
    }

    open fun applyManagerNo(baseMsg: BaseMessageModel?) {
        val managerMap = HashMap<String, String>()
        managerMap["isManager"] = "no"
        baseMsg!!.msg = GsonHolder.toJson(managerMap)
    }
}
