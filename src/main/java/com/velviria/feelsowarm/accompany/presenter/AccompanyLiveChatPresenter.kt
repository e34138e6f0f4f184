/*
 * Runs the chat room for one accompany conversation. It loads the conversation from
 * ConversationApi and stores it in the shared AccompanyLiveData singleton. It then joins the
 * room's channels through LiveChannelManager. After that, each user action (text, red packets,
 * extending, ending) goes out as a server request followed by an IM message from ImMessageManager.
 * requestDetail must run first, because it fills userInfo and conversationId, which most later
 * calls read; leaveRoom ends the cycle by clearing the singleton's state.
 */
package com.velviria.feelsowarm.accompany.presenter

import android.text.TextUtils
import android.widget.EditText
import com.velviria.feelsowarm.accompany.R
import com.velviria.feelsowarm.accompany.model.SendRedPacketModel
import com.velviria.feelsowarm.accompany.ui.NormalDisplayActivity
import com.velviria.feelsowarm.accompany.util.AccompanyDialogManager
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData
import com.velviria.feelsowarm.base.bean.NcoinData
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.http.HttpApi
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.network.ToastErrorObserver
import com.velviria.feelsowarm.base.service.AudioService
import com.velviria.feelsowarm.base.util.KeyboardUtils
import com.velviria.feelsowarm.base.util.RouterUtil
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.database.entity.user.UserInfo
import com.velviria.feelsowarm.listen.conversation.ConversationApi
import com.velviria.feelsowarm.listen_component.LiveChannelManager
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import com.velviria.feelsowarm.listen_component.bean.ChatModel
import com.velviria.feelsowarm.listen_component.util.ImMessageManager
import com.velviria.feelsowarm.service.user.UserService
import com.umeng.analytics.MobclickAgent
import io.reactivex.functions.Consumer
import oms.mmc.pay.OrderAsync
import oms.mmc.util.LogUtil

/**
 * 聊天室页面控制器
 */
class AccompanyLiveChatPresenter(view: AccompanyLiveChatIProtocol.View) : BasePresenterImpl<AccompanyLiveChatIProtocol.View>(view), AccompanyLiveChatIProtocol.Presenter {

    /**
     * Filled only in requestDetail, so it stays null until that runs.
     */
    private var userInfo: UserInfo? = null
    /**
     * After the first channel error triggers one leave-and-rejoin, any further error shows the
     * failure dialog; nothing in this class sets it back to false.
     */
    private var detailLoaded = false //加入房间失败后是否已重试过

    /**
     * Set by the first leaveRoom call and never cleared here, so later calls on the same presenter
     * do nothing.
     */
    private var leaving = false

    /**
     * Stays empty until a conversation is loaded or reused, and toggleContinued, userToOver and
     * requestXuShi send it as it stands.
     */
    private var conversationId: String = ""

    override fun getUserInfo(): UserInfo? {
        return userInfo
    }

    override fun isSelf(wfId: String?): Boolean {
        // When userInfo is null, the safe call yields null and toString turns it into the text
        // "null", which is what wfId is then compared against.
        return TextUtils.equals(wfId, userInfo?.wf_id.toString())
    }

    /**
     * Refreshes the shared conversation and restarts its counting exactly like requestDetail's
     * success path, but joins no channel, so it suits a room that is already entered.
     */
    override fun updateDetail(conversationId: String) {
        ConversationApi.getConversation(conversationId)
                .doOnSubscribe { disposables.add(it) }
                .subscribe(object : ResultObserver<AccompanyOrderModel.ConversationBean>() {
                    override fun onNext(result: AccompanyOrderModel.ConversationBean) {
                        this@AccompanyLiveChatPresenter.conversationId = conversationId
                        AccompanyLiveData.getInstance().conversationId = conversationId
                        AccompanyLiveData.getInstance().conversation = result
                        AccompanyLiveData.getInstance().startConversation(result)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        view.showToasts(msg ?: "")
                    }

                })
    }

    /**
     * When refresh isn't forced and the singleton is already counting the same id, this skips both
     * the network and the channel join and only shows the page; otherwise it fetches and joins.
     */
    override fun requestDetail(conversationId: String, forceRefresh: Boolean) {
        // The user is read again on every call, before either branch, so isSelf and joinChannel
        // see the current account.
        userInfo = RouterUtil.getServer(UserService::class.java).getUserInfo()
        if (!forceRefresh && TextUtils.equals(AccompanyLiveData.getInstance().conversationId, conversationId)
                && AccompanyLiveData.getInstance().isCounting) {
            this.conversationId = conversationId
            AccompanyLiveData.getInstance().conversation = AccompanyLiveData.getInstance().conversation
            startAudioAndShow()
            return
        }
        ConversationApi.getConversation(conversationId)
                .doOnSubscribe { disposables.add(it) }
                .subscribe(object : ResultObserver<AccompanyOrderModel.ConversationBean>() {
                    override fun onNext(result: AccompanyOrderModel.ConversationBean) {
                        this@AccompanyLiveChatPresenter.conversationId = conversationId
                        AccompanyLiveData.getInstance().conversationId = conversationId
                        AccompanyLiveData.getInstance().conversation = result
                        AccompanyLiveData.getInstance().startConversation(result)
                        // A session not reused above, forced or not, is entered by joining the
                        // channel.
                        joinLiveRoom(result)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        view.showToasts(msg ?: "")
                    }
                })
    }

    /**
     * The error callback is registered before joining. The first error it reports leaves all
     * channels and calls this method again, while any later one shows the failure dialog. On
     * success the page is shown and the entry messages are sent.
     */
    private fun joinLiveRoom(bean: AccompanyOrderModel.ConversationBean) {
        LiveChannelManager.setErrorCallback(context, Consumer { _ ->
            if (detailLoaded) {
                view.showErrorDialog("加载失败")
                return@Consumer
            }
            detailLoaded = true
            checkRoomAvailable() //退出频道后重新加入
        })
        // The owner joins with role 1 and everyone else with role 2, and the same owner flag is
        // passed as the first argument.
        val role = if (AccompanyLiveData.getInstance().isOwner) 1 else 2
        LiveChannelManager.joinChannel(AccompanyLiveData.getInstance().isOwner, bean.agora_room_id, bean.chatroom_id, role, userInfo, "company", AccompanyLiveData.getInstance().createMessageCallback())
                .doOnError(Consumer<Throwable> { LogUtil.d("joinLiveRoom Error") })
                .subscribe(object : ResultObserver<Any>() {
                    override fun onNext(t: Any) {
                        startAudioAndShow()
                        sendRoomTips()
                    }

                    // An error from the join stream itself goes straight to the failure dialog
                    // without using the single retry.
                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        view.showErrorDialog("加载失败")
                    }
                })
    }

    /**
     * Rejoins whether leaving succeeds or fails, so a failed leave still leads to a new join; with
     * no stored conversation it does nothing.
     */
    private fun checkRoomAvailable() {
        val bean = AccompanyLiveData.getInstance().conversation
        if (bean != null) {
            LiveChannelManager.leaveAllChannels(bean.agora_room_id, bean.chatroom_id)
                    .subscribe(Consumer { joinLiveRoom(bean) },
                            Consumer { joinLiveRoom(bean) })
        }
    }

    /**
     * Scans the chat list from its end back to its start and refetches every type 2 item whose
     * message extension holds the same red_packet_id. A missing key becomes the text "null"
     * through toString. Any exception stops the scan, and the stack trace is printed.
     */
    override fun updateRedPicketState(map: Map<String, Any>?) {
        if (map != null) {
            val redPacketId = map["red_packet_id"].toString()
            val list = AccompanyLiveData.getInstance().getChatModels()
            try {
                for (i in list.indices.reversed()) {
                    val model = list[i]
                    if (model.itemType == 2) {
                        val message = model.message
                        if (redPacketId == message.remoteExtension["red_packet_id"]) {
                            updateRedPacketItem(i, model, redPacketId)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * On success the packet goes into data2, data1 becomes true, and only that row is redrawn; the
     * position is the index found during the scan, and errors are ignored.
     */
    private fun updateRedPacketItem(position: Int, model: ChatModel?, redPacketId: String) {
        ConversationApi.getRedPacket(redPacketId)
                .doOnSubscribe { disposables.add(it) }
                .subscribe(object : ResultObserver<SendRedPacketModel>(){
                    override fun onNext(result: SendRedPacketModel) {
                        if (model != null) {
                            model.data2 = result
                            model.data1 = true
                            view.notifyItemChanged(position)
                        }
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    }
                })
    }

    /**
     * Only switching the extension off is logged to analytics. An empty response and a normal one
     * both update the local is_reorder and send the receipt, while an error leaves the local value
     * unchanged.
     */
    override fun toggleContinued(isOpen: Boolean) {
        val reorder = if (isOpen) "yes" else "no"
        if (!isOpen) {
            MobclickAgent.onEvent(context, "V090_company_room_continue_setting_no")
        }
        ConversationApi.updateReorder(conversationId, reorder)
                .doOnSubscribe { disposables.add(it) }
                .subscribe(object : ResultObserver<Void>() {
                    override fun onDataNotFound() {
                        val conversation = AccompanyLiveData.getInstance().conversation
                        conversation?.is_reorder = reorder
                        ImMessageManager.getInstance().sendReceipt("yes" == reorder)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    }

                    override fun onNext(t: Void) {
                        onDataNotFound()
                    }

                })
    }

    /**
     * Returns false for a null field, for blank text (which also shows a toast), or when sendText
     * fails. Input "  hi " sends "hi". Once the text isn't blank, the keyboard is hidden and the
     * field cleared whatever sendText returns.
     */
    override fun sendMsg(text: EditText?): Boolean {
        var result = false
        if (text != null) {
            val input = text.text.toString()
            val msg = input.trim()
            if (msg.isEmpty()) {
                view.showToasts("消息不能为空")
            } else {
                result = ImMessageManager.getInstance().sendText(msg)
                KeyboardUtils.hideKeyboard(text)
                text.text.clear()
                view.hideInputContainer()
            }
        }
        return result
    }

    /**
     * The conversation is closed on the server first, and only after that succeeds are the exit
     * message sent and the channels left.
     */
    override fun userToOver(advanceOver: Boolean) {
        if (advanceOver) {
            MobclickAgent.onEvent(context, "V090_company_room_earlyend")
        }
        ConversationApi.closeConversation(conversationId)
                .doOnSubscribe { disposables.add(it) }
                .subscribe(object : ToastErrorObserver<Void>() {
                    override fun onData(t: Void?) {
                        ImMessageManager.getInstance().sendExit(conversationId)
                        leaveRoom()
                    }
                })
    }

    override fun leaveRoom() {
        //当前是否正在退出房间
        if (leaving) return
        leaving = true
        val bean = AccompanyLiveData.getInstance().conversation
        if (bean != null) {
            LiveChannelManager.leaveAllChannels(bean.agora_room_id, bean.chatroom_id).subscribe(Consumer { exitRoomPage() },
                    Consumer { exitRoomPage() })
        }
    }

    /**
     * If the floating window was shown, this opens NormalDisplayActivity from the application
     * context (5 for the owner, 2 otherwise) instead of calling leaveSuccess. Shared state is
     * reset in both cases, after navigation.
     */
    private fun exitRoomPage() {
        if (AccompanyLiveData.getInstance().isFloatWasShown) {
            if (AccompanyLiveData.getInstance().isOwner) {
                NormalDisplayActivity.start(BaseApplication.getApplication(), 5)
            } else {
                NormalDisplayActivity.start(BaseApplication.getApplication(), 2)
            }
        } else {
            view.leaveSuccess()
        }
        AccompanyLiveData.getInstance().resetState()
    }

    /**
     * Missing coin or word keys are sent as the text "null", and nothing is sent when no
     * conversation is stored. On success the new packet id and word are broadcast over IM.
     */
    override fun giveRedPacker(map: Map<String, String>) {
        val bean = AccompanyLiveData.getInstance().conversation
        if (bean != null) {
            ConversationApi.giveExclusivePacket(bean.conversation_id,
                    bean.user_id, "12",
                    bean.teacher_user_id,
                    map["coin"].toString(),
                    map["word"].toString())
                    .doOnSubscribe { disposables.add(it) }
                    .subscribe(object : ResultObserver<SendRedPacketModel>() {
                        override fun onNext(result: SendRedPacketModel) {
                            ImMessageManager.getInstance().sendRedPicket(result.red_packet_id, result.word)
                        }

                        override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                            view.showToasts(msg?:"")
                        }

                    })
        }
    }

    /**
     * There are three outcomes. When is_reorder isn't "yes", a pause toast is shown. When
     * surplusDuration is at most 1800, the balance is fetched and the extend dialog shown, so 1200
     * opens the dialog. Any larger value, such as 2400, only shows the limit tip.
     */
    override fun showUserContinuedDialog() {
        val bean = AccompanyLiveData.getInstance().conversation
        val is_reorder = bean?.is_reorder ?: ""
        if (is_reorder != "yes") {
            ToastUtils.getInstance().show(R.string.accompany_pause_xushi)
        } else if (AccompanyLiveData.getInstance().surplusDuration <= 1800) {
            HttpApi.requestNcoinBalance(context, javaClass.simpleName, OrderAsync.OnDataCallBack { o ->
                val ncoinData = o as NcoinData?
                if (ncoinData != null && bean != null) {
                    AccompanyDialogManager.getInstance().showSendPacketDialog(bean.conversation_id,
                            bean.teacher_user_avatar,
                            bean.teacher_user_name,
                            ncoinData.rechargeCionBalance,
                            bean.price,
                            AccompanyLiveData.getInstance().surplusDuration.toInt(),
                            object : BaseCallBack<Int?> {
                                override fun call(o: Int?) {
                                    requestXuShi(o)
                                }
                            })
                }
            })
        } else {
            ToastUtils.getInstance().show(R.string.xushi_time_limit_tip)
        }
    }

    /**
     * The dialog choice maps 1 to "2" and 2 to "15"; any other value, null included, gives "30".
     */
    private fun getXuShiCode(integer: Int?): String {
        return when (integer) {
            1 -> "2"
            2 -> "15"
            else -> "30"
        }
    }

    /**
     * On success, counting restarts from the new order's conversation, the end button appears, and
     * the IM extend message carries the choice, or 2 when it is null.
     */
    private fun requestXuShi(integer: Int?) {
        val bean = AccompanyLiveData.getInstance().conversation
        if (bean != null) {
            ConversationApi.createOrder(conversationId,
                    bean.teacher_user_id,
                    getXuShiCode(integer))
                    .doOnSubscribe { disposables.add(it) }
                    .subscribe(object : ResultObserver<AccompanyOrderModel>() {
                        override fun onNext(result: AccompanyOrderModel) {
                            AccompanyLiveData.getInstance().startConversation(result.conversation)
                            view.showUserOverBtn()
                            ImMessageManager.getInstance().sendXuShi(integer ?: 2, conversationId)
                        }
                        override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        }

                    })
        }
    }

    /**
     * 开启音频服务和界面显示
     */
    private fun startAudioAndShow() {
        // Both the reuse path of requestDetail and a successful fresh join end here.
        AudioService.setServiceRunning(context, true)
        view.loadSuccess()
    }

    /**
     * 进入房间后发送提示消息，并按需拉取历史消息
     */
    private fun sendRoomTips() {
        val bean = AccompanyLiveData.getInstance().conversation
        val imHelper = ImMessageManager.getInstance().imHelper
        // If the IM helper is null, the id isn't set, but the messages below are still sent.
        imHelper?.setObjId(conversationId)
        if (bean != null) {
            ImMessageManager.getInstance().sendGreen()
            // True while fewer than 30 have elapsed. With total 3600, a surplus of 3590 is above
            // 3570, so the session counts as fresh. A surplus of 3000 is not, so history is pulled
            // from created_at and sendTalk("0") is sent.
            val isNeedQueue = bean.surplus_duration > bean.total_duration - 30
            if (!AccompanyLiveData.getInstance().isOwner) {
                // Only the visitor side posts the teacher's introduction, and for a fresh session
                // it also announces entry.
                ImMessageManager.getInstance().sendTips(bean.introduction, String.format("%s的简介", bean.teacher_user_name))
                if (isNeedQueue) {
                    ImMessageManager.getInstance().sendComeIn()
                }
            }
            if (!isNeedQueue) {
                ImMessageManager.getInstance().pullMessageHistory(bean.created_at)
                ImMessageManager.getInstance().sendTalk("0")
            }
        }
    }
}
