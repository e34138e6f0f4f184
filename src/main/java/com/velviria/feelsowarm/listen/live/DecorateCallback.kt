/*
 * Copies the string held in the shared reference into each message it receives. The reference is
 * read at call time, so later changes to it are seen.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import kotlin.jvm.internal.Ref

class DecorateCallback(private val decorate: Ref.ObjectRef<String?>) : BaseCallBack<BaseMessageModel> {
    override fun call(arg: BaseMessageModel?) {
        applyDecorate(arg)
    }

    open fun applyDecorate(baseMsg: BaseMessageModel?) {
        // A null message throws here at the non-null assertion.
        baseMsg!!.decorate = decorate.element
    }
}
