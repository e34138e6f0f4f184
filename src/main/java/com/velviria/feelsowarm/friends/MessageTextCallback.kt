/*
 * Writes a fixed text into a message model's msg; a null model is skipped without error.
 */
package com.velviria.feelsowarm.friends

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack

private class MessageTextCallback(private val text: String) : BaseCallBack<BaseMessageModel?> {

    override fun call(model: BaseMessageModel?) {
        model?.msg = text
    }
}
