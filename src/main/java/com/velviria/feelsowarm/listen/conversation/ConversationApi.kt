/*
 * Wraps the conversation-room and red-packet HTTP endpoints as RxJava Observables. Every method
 * resolves a path through HttpApi.getApiUrl, fills form parameters, and builds one RxRequest on
 * Utils.context with a chosen HTTP verb and response class. Each chain subscribes on the io
 * scheduler and observes on the Android main thread, so subscribers get their results on the UI
 * thread. The methods share no state and need no call order.
 */
package com.velviria.feelsowarm.listen.conversation

import anet.channel.util.Utils
import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.accompany.model.SendRedPacketModel
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 对话房间 api
 */
object ConversationApi {

    /**
     * 获取订单信息
     */
    fun getConversation(conversationId: String): Observable<AccompanyOrderModel.ConversationBean> {
        // The conversation id is appended to the path rather than sent as a parameter.
        val url = HttpApi.getApiUrl("/company/conversation/v2/" + conversationId)
        // The context comes from the anet channel Utils class, not from BaseApplication as in
        // LobbyApi.getFriendDetail.
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .build()
                .get(AccompanyOrderModel.ConversationBean::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    fun getRedPacket(packet_id: String): Observable<SendRedPacketModel> {
        val url = HttpApi.getApiUrl("/ncoin/packet")
        val params = HttpParams()
        // Only packet_id is sent; the reply is parsed as a SendRedPacketModel, the same class the
        // exclusive-packet PUT returns.
        params.put("packet_id", packet_id)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .get(SendRedPacketModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 专属红包
     */
    fun giveExclusivePacket(conversationId: String, to_user_id: String, obj_type: String, user_id: String, coin: String, word: String): Observable<SendRedPacketModel> {
        val url = HttpApi.getApiUrl("/ncoin/packet/give/exclusive")
        val params = HttpParams()
        // The conversation id is sent under the obj_id key, not conversation_id as in the reorder,
        // close and order requests.
        params.put("obj_id", conversationId)

        params.put("coin", coin)
        params.put("word", word)
        params.put("to_user_id", to_user_id)
        params.put("obj_type", obj_type)
        params.put("user_id", user_id)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .put(SendRedPacketModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 设置再次下单按钮
     */
    fun updateReorder(conversationId: String, is_reorder: String): Observable<Void> {
        val url = HttpApi.getApiUrl("/company/conversation/reorderbutton")
        val params = HttpParams()
        params.put("conversation_id", conversationId)
        // is_reorder is forwarded exactly as the caller's string; no conversion or check happens
        // here.
        params.put("is_reorder", is_reorder)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .patch(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 订单关闭
     */
    fun closeConversation(conversationId: String): Observable<Void> {
        // Only the conversation id is posted; like getConversation, this path sits under v2.
        val url = HttpApi.getApiUrl("/company/conversation/v2/close")
        val params = HttpParams()
        params.put("conversation_id", conversationId)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .post(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 创建订单
     */
    fun createOrder(conversationId: String, teacherUserId: String?, duration: String): Observable<AccompanyOrderModel> {
        val url = HttpApi.getApiUrl("/company/teacher/v3/order")
        val params = HttpParams()
        params.put("conversation_id", conversationId)
        // teacherUserId is nullable and goes to HttpParams unchanged; duration is also the
        // caller's raw string.
        params.put("teacher_user_id", teacherUserId)
        params.put("duration", duration)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .post(AccompanyOrderModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
