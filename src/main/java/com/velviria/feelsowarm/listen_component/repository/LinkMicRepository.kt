/*
 * Wraps the link-mic backend calls and the coin balance lookup as RxJava Observables, one method
 * per request. Most methods use Observable.create around an OkGo request with a GsonCallback, so
 * nothing is sent until subscription, and each subscriber triggers its own request. The parsed
 * body goes to onNext, and any failure becomes an onError with a fixed message. The sponsor
 * request goes through RxRequest instead, and the balance check goes through CoinBalanceApi with
 * the stored Context.
 */
package com.velviria.feelsowarm.listen_component.repository

import android.content.Context
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.velviria.feelsowarm.base.bean.NcoinData
import com.velviria.feelsowarm.base.http.CoinBalanceApi
import com.velviria.feelsowarm.base.http.GsonCallback
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import com.velviria.feelsowarm.listen_component.bean.ChatRoomModel
import com.velviria.feelsowarm.listen_component.bean.LinkMicConfig
import com.velviria.feelsowarm.listen_component.bean.SimpleChatRoomModel
import com.velviria.feelsowarm.listen_component.bean.TeacherInfoModel
import io.reactivex.Observable
import oms.mmc.pay.OrderAsync

/**
 * @desc: 连麦陪伴数据控制中心
 */
class LinkMicRepository(val context: Context) {

    companion object Factory {
        @JvmStatic
        fun create(context: Context): LinkMicRepository = LinkMicRepository(context)
    }


    /**
     * 获取连麦配置
     */
    fun loadLinkMicConfig(): Observable<LinkMicConfig> {
        // The OkGo call starts only when the Observable is subscribed, and only onNext or onError
        // reach the emitter in this method, never onComplete.
        return Observable.create { observer ->
            val requestUrl = HttpApi.getApiUrl("/company/linkmic/config")
            OkGo.get<LinkMicConfig>(requestUrl)
                    .execute(object : GsonCallback<LinkMicConfig>() {
                        override fun handleData(filterResult: LinkMicConfig?) {
                            // A response that parses to null is reported as an error rather than
                            // emitted, so downstream never receives a null config.
                            if (filterResult == null) {
                                observer?.onError(Throwable("loadCompanyLinkMicConfig is null"))
                            } else {
                                observer?.onNext(filterResult)
                            }
                        }

                        override fun onError(response: Response<LinkMicConfig>?) {
                            // super.onError runs the base callback's own error handling before the
                            // emitter is failed, and the response detail is dropped in favour of a
                            // fixed message.
                            super.onError(response)
                            // 错误
                            observer?.onError(Throwable("loadCompanyLinkMicConfig onError!"))
                        }
                    })
        }
    }

    /**
     * 获取老师信息
     */
    fun loadTeacherInfo(roomId: String): Observable<TeacherInfoModel> {
        return Observable.create { observer ->
            val requestUrl = HttpApi.getApiUrl("/company/linkmic/sponsor/$roomId")
            // The room id is part of the path, so a roomId of "42" sends a GET to
            // /company/linkmic/sponsor/42.
            OkGo.get<TeacherInfoModel>(requestUrl)
                    .execute(object : GsonCallback<TeacherInfoModel>() {
                        override fun handleData(teacherInfoModel: TeacherInfoModel?) {
                            // This uses the same null-to-error and fixed-message handling as
                            // loadLinkMicConfig.
                            if (teacherInfoModel == null) {
                                observer?.onError(Throwable("loadOnGoingCompanionDetailByRoomId is null"))
                            } else {
                                observer?.onNext(teacherInfoModel)
                            }
                        }

                        override fun onError(response: Response<TeacherInfoModel>?) {
                            super.onError(response)
                            // 错误
                            observer?.onError(Throwable("loadOnGoingCompanionDetailByRoomId onError!"))
                        }
                    })
        }
    }

    /**
     * 成员加入连麦房间
     */
    fun joinCompanyChatting(id: Int): Observable<AccompanyOrderModel> {
        return Observable.create { observer ->
            val requestUrl = HttpApi.getApiUrl("/company/linkmic/join")
            // This is a POST with the room id as the single form field "id", and the reply is
            // parsed into AccompanyOrderModel.
            OkGo.post<AccompanyOrderModel>(requestUrl)
                    .params("id", id)
                    .execute(object : GsonCallback<AccompanyOrderModel>() {
                        override fun handleData(companionModel: AccompanyOrderModel?) {
                            if (companionModel == null) {
                                observer?.onError(Throwable("joinCompanyChatting is null"))
                            } else {
                                observer?.onNext(companionModel)
                            }
                        }

                        override fun onError(response: Response<AccompanyOrderModel>?) {
                            super.onError(response)
                            // 错误
                            observer?.onError(Throwable("joinCompanyChatting onError!"))
                        }
                    })
        }
    }

    /**
     * 发起 创建连麦房间
     */
    fun createCompanyChatting(objId: Int, fromType: String, duration: Int, price: Int, serveIntro: String, showDuration: Int): Observable<ChatRoomModel> {
        return Observable.create { observer ->
            val requestUrl = HttpApi.getApiUrl("/company/linkmic/v2/sponsor")
            // Arguments map to server field names: fromType goes out as obj_type, duration as
            // company_duration, price as company_price and serveIntro as serve_introduction, on
            // the v2 sponsor path.
            OkGo.post<ChatRoomModel>(requestUrl)
                    .params("obj_id", objId)
                    .params("obj_type", fromType)
                    .params("company_duration", duration)
                    .params("company_price", price)
                    .params("serve_introduction", serveIntro)
                    .params("show_duration", showDuration)
                    .execute(object : GsonCallback<ChatRoomModel>() {
                        override fun handleData(chatRoomModel: ChatRoomModel?) {
                            if (chatRoomModel == null) {
                                observer?.onError(Throwable("createCompanyChatting is null"))
                            } else {
                                observer?.onNext(chatRoomModel)
                            }
                        }

                        override fun onError(response: Response<ChatRoomModel>?) {
                            super.onError(response)
                            // 错误
                            observer?.onError(Throwable("createCompanyChatting onError!"))
                        }
                    })
        }
    }

    /**
     * 发起连麦请求
     */
    fun sendSponsorRequest(roomId: String, fromType: String): Observable<SimpleChatRoomModel> {
        // This request builds its Observable through RxRequest, so subscription, parsing and error
        // behaviour follow that builder. Here obj_id carries roomId as a String, where
        // createCompanyChatting sends an Int.
        val url = HttpApi.getApiUrl("/company/linkmic/sponsor")
        val params = HttpParams()
        params.put("obj_id", roomId)
        params.put("obj_type", fromType)
        return RxRequest.RxRequestBuilder
                .create(context)
                .setUrl(url)
                .setParams(params)
                .build()
                .get(SimpleChatRoomModel::class.java)
    }

    /**
     * 查询充值余额
     */
    fun checkRechargeBalance(): Observable<Int> {
        return Observable.create { emitter ->
            CoinBalanceApi.requestBalance(context, javaClass.simpleName, object : OrderAsync.OnDataCallBack<NcoinData> {
                override fun onCallBack(result: NcoinData?) {
                    val resultData = result as NcoinData?
                    if (resultData != null) {
                        // A non-null NcoinData emits rechargeCionBalance once and then completes,
                        // making this the only stream here that finishes after its value. A null
                        // result fails the stream instead.
                        emitter.onNext(resultData.rechargeCionBalance)
                        emitter.onComplete()
                    } else {
                        emitter.onError(Throwable("checkBalance onError"))
                    }
                }
            })
        }
    }
}
