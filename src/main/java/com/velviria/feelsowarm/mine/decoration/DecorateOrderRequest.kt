/*
 * Sends a decoration order to the server. It puts the decoration id and, when given, a target user
 * id and a message into form parameters, then posts them through the shared request builder. It
 * returns an Observable of the base response that does its work on the IO scheduler and delivers
 * on the main thread.
 */
package com.velviria.feelsowarm.mine.decoration

import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.http.HttpBaseModel
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object DecorateOrderRequest {

    fun requestDecorationOrder(decorateId: Int, objUid: String?, message: String?) : Observable<HttpBaseModel>{
        val url = HttpApi.getApiUrl("/good/decoration/order")
        val params = HttpParams()
        params.put("dec_id", decorateId)
        // Null extras are left out of the parameters rather than sent as empty values.
        if (null != objUid) {
            params.put("obj_uid", objUid)
        }
        if (null != message) {
            params.put("message", message)
        }
        return RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(params)
            .build()
            .post(HttpBaseModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
