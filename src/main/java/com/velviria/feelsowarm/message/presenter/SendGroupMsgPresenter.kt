/*
 * Keeps a chosen set of fans, shows their count and comma-joined names, and sends one message to
 * all of them through a single batch POST. A text message is sent as-is; an image is uploaded
 * first and its returned URL is sent with type "img". The user list must be set through
 * initSendUserNameStr before either send method, since both read it. On success the view shows a
 * toast, a ChooseFriendMarker event is posted and the system message page opens 500 ms later.
 */
package com.velviria.feelsowarm.message.presenter

import android.os.Handler
import android.text.TextUtils
import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.bean.AvatarModel
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.http.HttpApi
import com.velviria.feelsowarm.base.http.HttpBaseModel
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.UrlUtil
import com.velviria.feelsowarm.message.fans.FansListModel
import com.velviria.feelsowarm.message.innerletter.choosefriend.ChooseFriendMarker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import oms.mmc.pay.OrderAsync
import java.io.File

class SendGroupMsgPresenter(view: SendGroupMsgProtocol.View): BasePresenterImpl<SendGroupMsgProtocol.View>(view), SendGroupMsgProtocol.Presenter {

    /**
     * Replaced, not merged, on each initSendUserNameStr call.
     */
    private val sendUsers = mutableListOf<FansListModel.FansModel>()

    override fun initSendUserNameStr(userList: List<FansListModel.FansModel>) {
        sendUsers.clear()
        sendUsers.addAll(userList)

        // Names are comma-separated with no trailing comma: users A, B and C give "A,B,C".
        val builder = StringBuilder()
        for (i in 0 until sendUsers.size) {
            builder.append(sendUsers[i].user_name)
            if (i != sendUsers.size - 1) {
                builder.append(",")
            }
        }
        view.setSendNumText(sendUsers.count())
        view.setSendUserNames(builder.toString())
    }

    override fun sendImMessage(str: String) {
        val list = arrayListOf<String>()
        for(model in sendUsers){
            // A null user id is sent as an empty string so the list keeps one entry per user.
            list.add(model.user_id ?: "")
        }
        // The ids go as a JSON array string, e.g. ["12","34"], in the accept_ids field.
        postBatchMessage(GsonHolder.toJson(list), str, "text")
    }

    /**
     * 发送图片消息
     */
    override fun sendPicMessage(file: File) {
        HttpApi.uploadFile("SendGroupMsg",
            "send_group_message",
            file,
            OrderAsync.OnDataCallBack {
                // The callback value is cast to an Optional of AvatarModel; an empty Optional
                // becomes null and takes the failure branch.
                val model = (it as com.annimon.stream.Optional<AvatarModel>).orElse(null)
                if (model != null && !TextUtils.isEmpty(model.url)) {
                    val list = arrayListOf<String>()
                    for(item in sendUsers){
                        list.add(item.user_id)
                    }

                    postBatchMessage(GsonHolder.toJson(list), model.url, "img")
                } else {
                    view.toast("发送失败")
                }
            })
    }

    /**
     * One request covers every recipient; type is "text" or "img" and content is the text or the
     * image URL.
     */
    private fun postBatchMessage(acceptIds: String, content: String, type: String) {
        val params = HttpParams()
        params.put("accept_ids", acceptIds)
        params.put("type", type)
        params.put("content", content)

        RxRequest.RxRequestBuilder.create(context)
            .setUrl(UrlUtil.getApiUrl("/interaction/batch/privateMsg"))
            .setParams(params)
            .build()
            .post(HttpBaseModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer {
                // The subscription is added to the presenter's disposables so the request can be
                // cancelled with the presenter.
                disposables.add(it)
            })
            .doOnNext(Consumer {

            })
            .subscribe(object : ResultObserver<HttpBaseModel>() {
                override fun onNext(result: HttpBaseModel) {
                    view.toast("群发私信成功")
                    EventBusUtils.post(ChooseFriendMarker())
                    // The Handler is created on the main thread because of observeOn above, so
                    // navigation runs there 500 ms after the toast and event.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            view.gotoSystemMsgPage()
                        }
                    }, 500)
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    // The server-supplied message is shown directly, and may be null.
                    view.toast(msg)
                }

                override fun onFinally() {
                    super.onFinally()
                }

            })
    }
}
