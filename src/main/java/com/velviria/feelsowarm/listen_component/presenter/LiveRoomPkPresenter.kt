/*
 * Runs a cross-room link-mic and PK battle for one live room. It loads the link-mic record from
 * ListenRepository, sends invite, agree, refuse and start signals to the other anchor through
 * rtmProtocol, and reacts to status messages passed into receiveLinMicPk. The linkMicIng, pking
 * and inviteWaiting flags, linkMicDetail, peerAccount and roomId are shared by server callbacks,
 * incoming signals and the pkHandler timers. A record must be applied before updateLinkMicState,
 * sendStartPkSignalReceipt, pkEnd or openTargetLiveRoom do anything. On the owner's side, applying
 * a record starts channel media relay, and an "end" status stops it.
 */
package com.velviria.feelsowarm.listen_component.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.FragmentActivity
import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.bean.RoomBattleBean
import com.velviria.feelsowarm.base.bean.RoomLinkMicDetailModel
import com.velviria.feelsowarm.base.bean.RoomLinkMicDetailModel.DataBean
import com.velviria.feelsowarm.base.bean.TokenListModel
import com.velviria.feelsowarm.base.bean.room.OnlineStateCallback
import com.velviria.feelsowarm.base.bean.rtm.SignalMsgModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.http.HttpApi
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.dialog.PkSelectDialog
import com.velviria.feelsowarm.listen_component.repository.ListenRepository
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager
import com.velviria.feelsowarm.service.live.LiveService
import com.velviria.feelsowarm.service.user.UserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import oms.mmc.pay.OrderAsync
import oms.mmc.util.LogUtil

/**
 * 聆听房间PK
 */
@SuppressLint("CheckResult")
class LiveRoomPkPresenter(var context: Context?,
                          val liveModel: LiveModel?,
                          var compositeDisposable: CompositeDisposable,
                          val view: LiveRoomPkProtocol.View,
                          private val rtmProtocol: RoomRtmProtocol.Presenter) : LiveRoomPkProtocol.Presenter {

    /**
     * Computed once at construction by comparing this room's wf_id with the signed-in user, using
     * an empty id when liveModel is null. Only when it is true does this side fetch tokens and
     * start or stop media relay.
     */
    private val isSelf = ServiceRouter.getService(UserService::class.java).checkSelfByWfId(liveModel?.wf_id ?: "")

    /**
     * True while a link-mic session is live. It is set from any record whose status is not "end"
     * and when the relay start emits, and cleared by stopMediaRelay or an "end" status. It blocks
     * new invites and gates the peer online watch.
     */
    private var linkMicIng: Boolean = false

    /**
     * True while a battle runs. It is set when a record carries a battle or a "start" battle
     * message arrives, and cleared by the "end" battle message. The offline timer calls pkEnd only
     * while it is true.
     */
    private var pking: Boolean = false

    /**
     * Latest link-mic record. Its id keys updateLinkMicState and fetchBattle, and its battle id
     * keys endBattle; while it is null, none of those requests is sent.
     */
    private var linkMicDetail: DataBean? = null

    /**
     * Set once the invite request succeeds and cleared by "cancel", "refuse" or an "agree" status,
     * so a second invite is turned away meanwhile.
     */
    private var inviteWaiting: Boolean = false

    /**
     * wf_id of the other anchor. The online callback compares it with the account as a string, and
     * the start-PK signal is sent to it.
     */
    private var peerAccount: String = ""

    /**
     * Room id of the other anchor, passed to fetchTokens as the peer room.
     */
    private var roomId: String = ""

    /**
     * Posts to the main looper so the timeouts run on the UI thread. Message 1 is the 35 s invite
     * timeout and message 2 the 30 s peer-offline timeout; removeCallbacksAndMessages(null) drops
     * both.
     */
    @SuppressLint("HandlerLeak")
    private val pkHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            msg?.let {
                when (it.what) {
                    1 -> {//等待对方回应超时,取消邀请
                        updateLinkMicState("cancel")
                    }
                    2 -> {
                        if (pking) {
                            pkEnd()
                        }
                        LogUtil.d("对方已离线1分钟,pk结束")
                    }
                }
            }
        }
    }

    /**
     * 对方在线状态回调
     */
    private val onlineStateCallback = object : OnlineStateCallback {
        // The Int account is turned into a string to match peerAccount. Changes for other users,
        // or any change while no link-mic is live, are ignored.
        override fun change(account: Int, state: String?) {
            //如果是pk对手发生状态改变
            if (linkMicIng && account.toString() == peerAccount) {
                if (state == "offline") {//对手离线
                    LogUtil.d("对方已离线,1分钟后自动结束pk")
                    // Clearing first makes repeated offline events restart the window instead of
                    // stacking up; it also drops any pending invite timeout.
                    pkHandler.removeCallbacksAndMessages(null)
                    // 30 * 1000L = 30000 ms before message 2 tries to end the battle.
                    pkHandler.sendEmptyMessageDelayed(2, 30 * 1000L)
                } else if (state == "online") {//对手在线
                    LogUtil.d("对方已上线,取消自动结束pk")
                    // Coming back online within the window removes message 2, so the battle goes
                    // on.
                    pkHandler.removeCallbacksAndMessages(null)
                }
            }
        }
    }

    /**
     * 初始化pk状态
     */
    override fun initPkState(micId: Int) {
        ListenRepository.fetchLinkMicDetail(micId)
                .doOnSubscribe(Consumer { compositeDisposable.add(it) })
                .subscribe(object : ResultObserver<RoomLinkMicDetailModel>() {
                    override fun onNext(model: RoomLinkMicDetailModel) {
                        // The record is applied before the view draws it, so the flags and peer
                        // ids are ready when the container shows.
                        applyLinkMicDetail(model.data)
                        view.showPkContainer(model.data)

                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {

                    }
                })

    }

    /**
     * 点击pk按钮,发起pk请求
     */
    override fun clickPkBtn() {
        // An ongoing link-mic is checked before a pending invite, so at most one toast shows.
        if (isLinkMicIng()) {//连麦ing,不再发起,也不弹出页面
            ToastUtils.getInstance().show(R.string.no_repeat_request_link_mic)
            return
        }
        if (inviteWaiting) {
            ToastUtils.getInstance().show(R.string.no_repeat_wait_link_mic)
            return
        }
        PkSelectDialog().run {
            //对方选择回调
            setCallBack(object : BaseCallBack<LiveModel> {
                override fun call(o: LiveModel?) {
                    val liveBean = o as LiveModel?
                    if (liveBean != null) {
                        // The dialog's choice supplies only its userId. The full LiveModel of that
                        // anchor is fetched, and only a non-null result gets an invite.
                        HttpApi.requestLiveInfo(this@LiveRoomPkPresenter.context, "", liveBean.userId ?: "", object : OrderAsync.OnDataCallBack<LiveModel> {
                            override fun onCallBack(o: LiveModel?) {
                                val userBean = o as LiveModel?
                                userBean?.let {
                                    sendLinkMicInvite(it)
                                }
                            }
                        })
                        // Shown as soon as the info request starts, before the invite request has
                        // answered.
                        ToastUtils.getInstance().show(R.string.invite_success_wait_agree)
                    }

                }
            })
            //参数
            arguments = Bundle().apply {
                // Own room id under the key "data", or 0 when liveModel is null.
                putInt("data", liveModel?.id ?: 0)
            }
            //显示
            this.show((this@LiveRoomPkPresenter.context as FragmentActivity).supportFragmentManager, this.javaClass.simpleName)
        }


    }

    /**
     * 发送pk请求
     */
    private fun sendLinkMicInvite(model: LiveModel) {
        // Opens the server record with this room's id first and the chosen anchor's id second.
        // Only a successful reply marks the invite as pending and sends the signal.
        ListenRepository.fetchStrideMic(liveModel?.id ?: 0, model.id)
                .doOnSubscribe(Consumer { compositeDisposable.add(it) })
                .subscribe(object : ResultObserver<RoomLinkMicDetailModel>() {
                    override fun onNext(t: RoomLinkMicDetailModel) {
                        inviteWaiting = true
                        linkMicDetail = t.data
                        //发送私信
                        rtmProtocol.sendMessageToPeer(model.wf_id
                                ?: "", 8000, object : BaseCallBack<BaseMessageModel> {
                            override fun call(o: BaseMessageModel?) {
                                val baseMessageModel = o as BaseMessageModel?
                                baseMessageModel?.setUserName(liveModel?.userName ?: "")
                                // The invitation carries this room's userName and avatar, with
                                // empty strings when liveModel is null.
                                baseMessageModel?.setMsg(SignalMsgModel.createAction("invitation_link_mic").append("avatar", liveModel?.avatar ?: "").buildMsg())
                            }

                        })
                        // 35 * 1000L = 35000 ms; unless something clears the handler first,
                        // message 1 then cancels the invite.
                        pkHandler.sendEmptyMessageDelayed(1, 35 * 1000L)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {

                    }
                })
    }

    /**
     * 更新pk状态
     */
    override fun updateLinkMicState(action: String) {
        // Every action except "cancel" clears both timers. For example, "refuse" removes the
        // invite timeout, clears inviteWaiting and reports to the server, while "agree" only
        // clears the timers.
        if (action != "cancel") {
            pkHandler.removeCallbacksAndMessages(null)
        }
        if (action == "cancel" || action == "refuse") {
            inviteWaiting = false
        }
        // With no record the flags above still change, but nothing is sent.
        linkMicDetail?.let {
            ListenRepository.updateMicAction(it.id, action)
                    .doOnSubscribe(Consumer {
                        compositeDisposable.add(it)
                    })
                    .subscribe(LinkMicStateObserver())
        }
    }


    /**
     * 应用战报
     */
    private fun applyBattle(bean: RoomBattleBean?) {
        // A null bean changes nothing. Otherwise the battle is stored on the record so pkEnd can
        // find its id.
        bean?.let {
            linkMicDetail?.battle = it
            pking = true
            view.updateTotalDuration(it.total_duration)
        }
    }

    /**
     * 应用连麦pk信息
     */
    private fun applyLinkMicDetail(detail: DataBean?) {
        this.linkMicDetail = detail
        detail?.let {
            // Any status other than "end", null included, counts as an ongoing session.
            linkMicIng = it.status != "end"
            //对手
            val isFromSelf = (it.from_live_info?.wf_id ?: "") == (liveModel?.wf_id ?: "")
            peerAccount = if (isFromSelf) it.to_live_info?.wf_id
                    ?: "" else it.from_live_info?.wf_id ?: ""
            roomId = if (isFromSelf) it.to_live_info.room_id
                    ?: "" else it.from_live_info.room_id ?: ""
            // Whether a battle is present alone decides pking, so a record without a battle clears
            // it.
            pking = it.battle != null
        }
        //如果是自己,请求后台生成token并连接频道
        if (isSelf) {
            // Runs on every apply; when detail is null, roomId keeps its earlier value.
            fetchTokens(roomId)
        }
        // Registered on each apply and unregistered only in stopMediaRelay.
        ServiceRouter.getService(LiveService::class.java).registerUserOffLine(onlineStateCallback, true)
    }

    /**
     * 同意连麦
     */
    override fun sendAgreeLinkMicSignal(account: String) {
        rtmProtocol.sendMessageToPeer(account, 8000, AgreeLinkMicCallback)
    }

    /**
     * 拒绝连麦
     */
    override fun sendRefuseLinkMicSignal(account: String) {
        rtmProtocol.sendMessageToPeer(account, 8000, RefuseLinkMicCallback)

    }


    /**
     * 发送pk开始信号
     */
    override fun sendStartPkSignal() {
        // peerAccount comes from the last applied record and is empty until one is applied.
        rtmProtocol.sendMessageToPeer(peerAccount, 8000, StartPkCallback)

    }

    /**
     * 发送pk开始信号回执
     */
    override fun sendStartPkSignalReceipt() {
        linkMicDetail?.let {
            // Requests the battle for the current record; StartPkReceiptObserver receives the
            // reply.
            ListenRepository.fetchBattle(it.id)
                    .doOnSubscribe(Consumer { compositeDisposable.add(it) })
                    .subscribe(StartPkReceiptObserver())
        }
    }

    /**
     * 请求token
     */
    private fun fetchTokens(peerRoomId: String?) {
        // Passes this room's id, the peer room id and this room's wf_id, each empty when missing;
        // the returned tokens go straight to startMediaRelay.
        ListenRepository.fetchAgoraTokens(liveModel?.roomId ?: "", peerRoomId ?: "", liveModel?.wf_id
                ?: "").subscribe(object : ResultObserver<TokenListModel>() {
            override fun onNext(tokenModel: TokenListModel) {
                startMediaRelay(tokenModel.data)
            }

            override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                ToastUtils.getInstance().show(msg ?: "")
            }
        })
    }

    /**
     * 开启频道转发
     */
    private fun startMediaRelay(list: List<TokenListModel.Token>?) {
        // `list?.isEmpty() != false` is true for null (null != false) and for an empty list, so
        // both return early.
        if (list?.isEmpty() != false) return
        // Tokens are used in list order: the first fills the first channelName, token and uid
        // arguments, the second the next three.
        val token1 = list[0]
        val token2 = list[1]
        //TODO 如果频道数据为空需要针对处理
        ServiceRouter.getService(LiveService::class.java).startChannelMediaRelay(token1.channelName, token1.token, token1.uid, token2.channelName, token2.token, token2.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .doOnSubscribe(Consumer {
                    // Adding the disposable lets the owner cancel a relay start still in progress;
                    // onTerminateDetach drops references once it ends.
                    LogUtil.log("[LiveRoomFragment] startChannelMediaRelay doOnSubscribe!")
                    compositeDisposable.add(it)
                })
                .subscribe(Consumer {
                    LogUtil.log("[LiveRoomFragment] startChannelMediaRelay subscribe!${it}")
                    linkMicIng = true
                })
    }

    /**
     * 结束连麦
     */
    private fun stopMediaRelay() {
        // The guard makes repeated "end" statuses stop the relay only once.
        if (!linkMicIng) return
        ServiceRouter.getService(LiveService::class.java).registerUserOffLine(onlineStateCallback, false)

        // Cleared before the stop request is made, so a second call returns at once even while the
        // request runs.
        linkMicIng = false
        ServiceRouter.getService(LiveService::class.java).stopChannelMediaRelay()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StopMediaRelayObserver())
    }

    /**
     * pk结束
     */
    override fun pkEnd() {
        // Only a record with a battle gets an endBattle request; pking stays true until the "end"
        // battle message arrives.
        linkMicDetail?.battle?.let {
            ListenRepository.endBattle(it.id)
                    .doOnSubscribe(Consumer { compositeDisposable.add(it) })
                    .subscribe(PkEndObserver())
        }
    }

    /**
     * 是否连麦
     */
    override fun isLinkMicIng(): Boolean = linkMicIng


    /**
     * 是否pk中
     */
    override fun isPking(): Boolean = pking

    /**
     * 接收私信连麦pk信息
     */
    override fun receiveLinMicPk(action: String, msg: Map<String, Any>?) {
        // A null map is ignored, as are actions other than the two below.
        msg?.let {
            when (action) {
                "stride_mic_status" -> handleLinkMicStatus(it)//连麦状态
                "battle_info" -> handleBattleStatus(it) //pk状态
            }
        }
    }

    /**
     * 打开对方房间
     */
    override fun openTargetLiveRoom() {
        linkMicDetail?.let {
            // Opens the other side's room: the receiver's live_id when this room started the
            // link-mic, otherwise the initiator's.
            if ((it.from_live_info?.wf_id ?: "") == (liveModel?.wf_id ?: "")) {
                RoomEntryManager.enterLive(it.to_live_info.live_id, true)
            } else {
                RoomEntryManager.enterLive(it.from_live_info.live_id, true)
            }

        }
    }

    private fun handleBattleStatus(map: Map<String, Any?>) {
        // toString turns a missing status into "null", which matches no branch. Each branch parses
        // the string of the "data" entry with Gson.
        when (map["status"].toString()) {
            "start" -> {
                // The battle is stored and pking set before the countdown shows.
                applyBattle(GsonHolder.fromJson(map?.get("data").toString(), RoomBattleBean::class.java))
                view.showPkCountDownTime()
            }
            "end" -> {
                // On the battle's end the final scores and the end animation show and pking is
                // cleared, while the link-mic itself stays up.
                val battle = GsonHolder.fromJson(map?.get("data").toString(), RoomBattleBean::class.java)
                //更新积分
                view.updateScore(battle.from_live_coin, battle.to_live_coin)
                //展示弹框
                view.showEndAnimator()
                //取消pking
                pking = false
            }
            "reward" -> {
                val battle = GsonHolder.fromJson(map?.get("data").toString(), RoomBattleBean::class.java)
                //更新积分
                view.updateScore(battle.from_live_coin, battle.to_live_coin)
            }
        }
    }

    /**
     * 连麦状态
     */
    private fun handleLinkMicStatus(map: Map<String, Any?>) {
        when (map["status"].toString()) {
            "agree" -> {//同意了,开启pk
                // The record is applied first, which may start relay on the owner side, then
                // shown, and only then is the invite wait cleared.
                GsonHolder.fromJson(map?.get("data").toString(), DataBean::class.java).let {
                    applyLinkMicDetail(it)
                    view.showPkContainer(it)
                }
                inviteWaiting = false
            }
            "end" -> {//连麦结束
                // Only the owner side stops the relay and unregisters the online watch.
                if (isSelf) {
                    stopMediaRelay()
                }
                view.hidePkContainer()
                // Cleared here as well, so the non-owner side drops the session even without a
                // relay.
                linkMicIng = false
            }

        }
    }
}
