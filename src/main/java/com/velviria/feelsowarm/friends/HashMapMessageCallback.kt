/*
 * Sets a message model's text to the given map serialized as JSON by GsonHolder, overwriting any
 * earlier text.
 */
package com.velviria.feelsowarm.friends

import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.http.GsonHolder
import java.util.HashMap

private class HashMapMessageCallback(private val map: HashMap<*, *>) : BaseCallBack<BaseMessageModel> {

    override fun call(model: BaseMessageModel) {
        model.msg = GsonHolder.toJson(map)
    }
}
