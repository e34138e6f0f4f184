/*
 * Sets each message's body to the size of the mic model's list as decimal text; for example, three
 * entries become "3". The list is read at call time.
 */
package com.velviria.feelsowarm.listen.live

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.listen_component.bean.RowWheatModel

class MicListCountCallback(private val micModel: RowWheatModel) : BaseCallBack<BaseMessageModel> {
    override fun call(arg: BaseMessageModel?) {
        applyMicCount(arg)
    }

    open fun applyMicCount(baseMsg: BaseMessageModel?) {
        baseMsg!!.msg = micModel.list.size.toString()
    }
}
