/*
 * Routes incoming live-room signals and app-wide bus events into presenter calls, view updates and
 * outgoing channel messages for one live room. handleMessage takes parsed signal messages: types
 * 9000 and 8000 are acted on before the room check, and every later type is dropped unless its
 * roomId is empty or matches the current live model. handleEventBus reacts to event codes,
 * including the online-count and popularity figures kept in this object's fields.
 * handleAccompanyAction stores a pending accompany action that a later type 31 "agree" or "refuse"
 * signal reads, so the 45014 event must arrive before those signals can act.
 */
package com.velviria.feelsowarm.listen.live

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View

import com.velviria.feelsowarm.base.alert.IOnButtonClickListener
import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.UpingMicModel
import com.velviria.feelsowarm.base.bean.makefriendsroom.AccompanyActionModel
import com.velviria.feelsowarm.base.bean.rtm.SignalMsgModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.constants.PublicConstants
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.bean.reward.BaseAllChannelNoticeModel
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel
import com.velviria.feelsowarm.base.event.EventMessage
import com.velviria.feelsowarm.base.event.accompany.AccompanyActionEvent
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.route.RouteHelper
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.listen.bean.LiveExtraModel
import com.velviria.feelsowarm.listen.close.CloseLiveNormalFragment
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderMsgModel
import com.velviria.feelsowarm.listen_component.bean.DecorateUserJoinInfo
import com.velviria.feelsowarm.listen_component.bean.MessageModel
import com.velviria.feelsowarm.listen_component.bean.SimpleChatRoomModel
import com.velviria.feelsowarm.listen_component.util.ImMessageManager
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager
import com.velviria.feelsowarm.service.accompany.AccompanyService
import com.velviria.feelsowarm.service.live.LiveService
import com.velviria.feelsowarm.service.user.UserService

import java.util.Random

import oms.mmc.util.LogUtil
import org.json.JSONException

/**
 * Holds per-room counters and the pending accompany action, so one instance should live for one
 * room session; messageListener is nullable and every dialog call on it is skipped when it is
 * null.
 */
class LiveRoomRtmMsgHandle(
    private val presenter: LiveRoomPresenter,
    private val view: LiveRoomIProtocol.View,
    private val messageListener: LiveRoomDialogController?
) {

    /**
     * Raw member count set by event 10018, raised by 10019 and lowered by 10020 with no floor, so
     * it can go below zero if leaves outnumber joins.
     */
    private var onlineNum = 0
    /**
     * Starts from the stored per-room maximum, or the current count when nothing is stored, and is
     * raised whenever a join pushes onlineNum above it; it is never lowered.
     */
    var maxOnlineNum = 0
        private set
    /**
     * Displayed popularity; it only grows through joins and the 10018 reset, and
     * updateOnlineNumber keeps it at least equal to the scaled online count.
     */
    var popularity = 0
        private set

    /**
     * Cleared before leaving when the host receives type 22, or when a super room closes because
     * of another account.
     */
    private var shouldCloseOnLeave = true

    /**
     * 是否有待处理的伴聊邀请
     */
    private var accompanyInvitePending = false
    /**
     * Set by accompany event 45014 and not cleared when the dialog opens, so type 31 "agree" and
     * "refuse" keep using the last stored model.
     */
    private var pendingAccompanyAction: AccompanyActionModel? = null

    private val random = Random()

    /**
     * 信令信息
     */
    @Throws(JSONException::class)
    fun handleMessage(messageModel: MessageModel) {
        // Handled before the room filter, so type 9000 notices are shown whatever roomId they
        // carry.
        if (messageModel.type == 9000) {
            view.showNotice(GsonHolder.fromJson(messageModel.msg, BaseAllChannelNoticeModel::class.java))
            return
        }
        // Type 8000 does not return, so it also passes through the room filter and the when block,
        // which has no branch for it.
        if (messageModel.type == 8000) {
            val map = SignalMsgModel.parse(messageModel.msg)
            val action = map["action"]
            if (action == "invitation_link_mic") {
                messageListener?.showInvitationPkDialog(messageModel)
            } else if (action == "agree_link_mic") {
                view.showToasts("对方已同意PK")
                presenter.updateLinkMicState("ing")
            } else if (action == "refuse_link_mic") {
                view.showToasts("对方已拒绝连麦")
                presenter.updateLinkMicState("refuse")
            } else if (action == "start_pk") {
                presenter.sendStartPkSignalReceipt()
            }
        }
        // If there is no current live model, any non-empty roomId fails the equality test and the
        // message is dropped.
        if (!TextUtils.isEmpty(messageModel.roomId) && !TextUtils.equals(messageModel.roomId, presenter.getCurrentLiveModel()?.roomId)) {
            //当前房间号不为空，且不等于我的房间号，
            return
        }

        when (messageModel.type) {
            1 -> {
                val msg = messageModel.msg
                // Skips empty payloads and payloads equal to the current user's name; anything
                // else is posted on the bus as event 10024, with obj attached as the event
                // message.
                if (msg.isNotEmpty() && msg != presenter.getCurrentUserInfo()?.userName) {
                    val eventMessage = EventMessage()
                    eventMessage.setSender(this)
                    eventMessage.setCode(10024)
                    eventMessage.setData(msg)
                    eventMessage.setMessage(messageModel.obj)
                    EventBusUtils.post(eventMessage)
                }
            }
            // Ignored when the sender is this user; otherwise the floating window is closed, the
            // close page opens with the current live model, and the room is left.
            2 -> if (presenter.getWfIdString() != messageModel.fromAccount) {
                MiniFloatManager.getInstance().closeFloat()
                val bundle = Bundle()
                bundle.putSerializable("data", presenter.getCurrentLiveModel())
                RouteHelper.startFragment(presenter.context as Activity, CloseLiveNormalFragment::class.java, bundle)
                EventBusUtils.postCodeEvent(10036)
                presenter.leaveLiveRoom()
            }
            4 -> EventBusUtils.postCodeEvent(1117)
            // 邀请上麦
            5 -> {
                EventBusUtils.postCodeEvent(1117)
                messageListener?.showInvitePopup(messageModel.fromAccount)
                presenter.requestPaiMaiList(true)
            }
            8 -> {
                // A fromRole of 1 picks the host label; any other role picks the room-manager
                // label.
                val userType = if (messageModel.fromRole != 1) "房管" else "主播"
                messageListener?.setUserName(userType)
                val msg = String.format("你已经被%s闭麦", userType)
                messageListener?.showAlert(msg, null)
                val model = LiveExtraModel()
                model.operationRole = messageModel.fromRole
                // Replies on the channel with type 18; SetMsgCallBack writes operationRole, as
                // JSON, into the reply's msg field.
                presenter.sendChannelMsg(18, SetMsgCallBack(model))
                //更新麦序信息
                presenter.micManager.switchToMute()
            }

            14 -> {
                //更新排麦红点
                view.showOrHidePaiMaiRed(Integer.parseInt(messageModel.msg) > 0)
                messageListener?.handlePaiMaiHangUp(messageModel)
            }
            15 ->
                //有人申请上麦,更新麦序列表
                presenter.requestUpMicList(false)

            16 -> {
                val upingMicModel = GsonHolder.fromJson(messageModel.msg, UpingMicModel::class.java)
                if (null != upingMicModel) {
                    view.showUpMicList(upingMicModel.list)
                }
            }
            17 -> {
                presenter.sendChannelMsg(19, null)
                //玩家上麦成功开始计时
                presenter.micManager.resumeOpenMic()
            }
            18 -> {
                //更新主播闭麦状态
                if (presenter.getCurrentLiveModel()?.wf_id == messageModel.fromAccount) {
                    view.updateHostMute(true)
                }
            }
            19 -> {
                //更新主播开麦状态
                if (presenter.getCurrentLiveModel()?.wf_id == messageModel.fromAccount) {
                    view.updateHostMute(false)
                }
            }
            //更改房间基本信息
            20 -> {
                // Each field is applied only when non-empty, so a partial update leaves the rest
                // unchanged. msg is applied after announcement and wins: with announcement "A" and
                // msg "B", the stored announcement ends as "B".
                val model = presenter.getCurrentLiveModel()
                val msg = messageModel.msg
                val announcement = messageModel.announcement
                val theme = messageModel.theme
                val coverUrl = messageModel.coverURL
                if (model != null) {
                    //更新公告信息
                    if (!TextUtils.isEmpty(announcement)) {
                        model.announcement = announcement
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        model.announcement = msg
                    }
                    //更新话题
                    if (!TextUtils.isEmpty(theme)) {
                        model.theme = theme
                    }
                    //更新封面
                    if (!TextUtils.isEmpty(coverUrl)) {
                        model.imageUrl = coverUrl
                    }
                }
            }
            21 -> presenter.micManager.switchToQueue()
            22 ->
                if (presenter.isHost()) {
                    ServiceRouter.getService(LiveService::class.java).closeVoice()
                    shouldCloseOnLeave = false
                    presenter.leaveLiveRoom()
                    showCloseLiveDialog()
                } else if (presenter.getCurrentLiveModel()?.isSuper == true) {//超级直播间
                    if (presenter.isCurrentUser(messageModel.fromAccount)) {
                        presenter.leaveLiveRoom()
                    } else {
                        shouldCloseOnLeave = false
                        presenter.leaveLiveRoom()
                        showCloseLiveDialog()
                    }
                } else {
                    presenter.leaveLiveRoom()
                    showCloseLiveDialog()
                }
            25 -> {
                val messageBody = messageModel.msg
                // An empty body returns from handleMessage entirely, not just from this branch.
                if (messageBody.isEmpty()) return
                val alertListener: IOnButtonClickListener = object : IOnButtonClickListener {
                    override fun onButtonClick(view: View, result: Boolean) {
                        messageListener?.dismissAlert()
                    }
                }
                // Any body containing "yes" grants the manager UI; any other non-empty body
                // revokes it.
                if (messageBody.contains("yes")) {
                    messageListener?.showAlertWithTitle("您已经成为了该房间的房管", "好的", alertListener)
                    view.changeUiToLiveManager()
                } else {
                    messageListener?.showAlertWithTitle("您被取消了该房间的房管职位", "好的", alertListener)
                    view.changeUiToNormal()
                }
            }
            27 -> {
                val info = GsonHolder.fromJson(messageModel.decorate, DecorateUserJoinInfo::class.java)
                if (info != null) {
                    // A user's own join is not announced again; other joins are posted as event
                    // 10042 with the raw decorate JSON as content.
                    if (presenter.getCurrentUserInfo()?.userName == info.userName) {
                        return
                    }
                    val eventMessage = EventMessage()
                    eventMessage.setSender(this)
                    eventMessage.setCode(10042)
                    eventMessage.setContent(messageModel.decorate)
                    EventBusUtils.post(eventMessage)
                }
            }
            28 -> {
                // 更新自己的守护等级
                val nowLabel = messageModel.msg.toInt()
                val currentModel = presenter.getCurrentLiveModel()
                if (currentModel != null) {
                    val guardInfo = currentModel.guard
                    guardInfo.selfGrade = nowLabel
                    view.updateTopGuardGrade(currentModel.guard)
                }
            }
            29 -> {
                // 更新守护称号
                val liveModel = presenter.getCurrentLiveModel()
                if (liveModel != null) {
                    val guardInfo = liveModel.guard
                    // A null msg becomes an empty title instead of keeping the old one.
                    guardInfo.selfGuardName = messageModel.msg ?: ""
                    view.updateTopGuardGrade(liveModel.guard)
                }
            }
            30 -> {
                view.showToasts("你已拉黑,不能进入该房间")
                presenter.leaveLiveRoom()
            }
            31 -> {
                val orderModel = GsonHolder.fromJson(messageModel.msg, AccompanyOrderMsgModel::class.java)
                if (orderModel != null) {
                    // "invitation", "agree" and "refuse" each return early. Any other action,
                    // including null, starts the accompany order using the current activity of the
                    // application.
                    when (orderModel.action) {
                        "invitation" -> {
                            presenter.openAccompanyInvitationDialog(orderModel)
                            return
                        }
                        "agree" -> {
                            // Acts only if a 45014 event stored an action earlier; otherwise the
                            // agreement is dropped silently.
                            pendingAccompanyAction?.let {
                                presenter.sendAgreeReceipt(orderModel.conversationId, it.teacher_wf_id)
                            }
                            return
                        }
                        "refuse" -> {
                            pendingAccompanyAction?.let {
                                view.openAccompanyInvitationBusyDialog(orderModel.conversationId, it.teacher_user_name)
                            }
                            return
                        }
                    }
                    ServiceRouter.getService(AccompanyService::class.java).startAccompanyOrder(BaseApplication.getApplication().currentActivity as FragmentActivity, orderModel.conversationId)
                }
            }
            1009 -> {
                val id = messageModel.msg.toInt()
                val coverUrl = messageModel.coverURL
                // msg and theme must hold integers for toInt, while fromAccount uses toIntOrNull,
                // so a non-numeric account yields a null id instead of throwing.
                val pastTime = messageModel.theme.toInt()
                val serverTime = messageModel.obj
                val fromAccountId = messageModel.fromAccount.toIntOrNull()
                val chatRoomModel = SimpleChatRoomModel(id, fromAccountId, "", "", 0, coverUrl, pastTime, serverTime)
                view.getCompanyChatConnectingView()?.notifyRefreshRelevantIcon(chatRoomModel)
            }
            1010 -> {
                view.getCompanyChatConnectingView()?.setRelevantIconToIdle()
            }
            1114 -> {
                messageListener?.handleInvitation(messageModel)
            }
        }
    }

    fun handleEventBus(messageAction: EventMessage) {
        // Event 10005 is the only code not logged.
        if (messageAction.code != 10005) {
            LogUtil.d("[LiveRoomRtmMsgHandle] handleEventBus 收到EventBus: ${messageAction.code}")
        }
        when (messageAction.code) {
            10010 -> {
                val currentLive = presenter.getCurrentLiveModel()
                val hasAttention = messageAction.data as Boolean
                // Follow events count only when the followed user id matches the current host;
                // they then trigger 10032, which sends the follow chat message at most once.
                if (hasAttention && currentLive?.userId == messageAction.message) {
                    EventBusUtils.postCodeEvent(10032)
                }
            }
            10027 -> presenter.grantSignBookScroll(true)
            10018 -> {
                onlineNum = messageAction.data as Int
                // The stored maximum is read with the new count as the default, so the first load
                // for a room makes both equal.
                maxOnlineNum = loadMaxOnlineNum(onlineNum)
                // Only rebuilt when extend exists; otherwise the earlier popularity is kept and
                // the scaled count is added on top. With listenedNum 10, joinBase 0 (treated as
                // 3), 5 online and onlineBase 3, this gives 30 + 15 = 45, shown as 人气45 在线15.
                presenter.getCurrentLiveModel()?.extend?.let { extend ->
                    popularity = extend.listenedNum * (if (extend.joinBase == 0) 3 else extend.joinBase)
                }
                popularity += calculateOnlineCount(onlineNum)
                updateOnlineNumber(onlineNum)
            }
            10019 -> {
                increasePopularity()
                onlineNum++
                if (onlineNum > maxOnlineNum) {
                    maxOnlineNum = onlineNum
                }
                updateOnlineNumber(onlineNum)
            }
            10020 -> {
                onlineNum--
                updateOnlineNumber(onlineNum)
            }
            10036 -> {
                val count = messageAction.extra as Int
                val giftModel = messageAction.data as RewardGiftListModel.GiftBean
                // Builds the gift notice from receiver name, count and gift name, then also sends
                // the gift bean as a type 23 custom message tagged with the user's role.
                val msg = "给" + giftModel.localValue?.receiver_name + "送出了" + count + "个" + giftModel.giftName
                ImMessageManager.getInstance().sendGiftListMessage(msg)
                val roleType = presenter.getRole()
                ImMessageManager.getInstance().sendCustomMessage(23, GsonHolder.toJson(giftModel), roleType, null)
            }
            10005 -> {
                val wfid = messageAction.message as String?
                val expressionId = messageAction.data
                // Parsed as (isHost and wfid is "0") or (wfid is the host's wf_id); a wfid of "0"
                // stands for the current user, whose wf_id is used as the target.
                val isHost = presenter.isHost() && TextUtils.equals("0", wfid) || presenter.getCurrentLiveModel()?.wf_id == wfid
                val userId = if (TextUtils.equals(wfid, "0")) presenter.getCurrentUserInfo()?.wf_id.toString() else wfid
                view.showSpreakerEffect(isHost, userId, expressionId as Int)
            }
            10032 -> {
                val currentLive = presenter.getCurrentLiveModel()
                // The flag is stored per host wf_id, so the follow message is sent once per host
                // on this device, and never by the host.
                val key = "live_attention_id_" + (currentLive?.wf_id ?: "")
                if (presenter.isHost() || SpUtils.getBooleanOrDefault(key, false)) {
                    return
                }
                SpUtils.putBoolean(key, true)
                ImMessageManager.getInstance().sendTextWithTypeMessage("关注了房主", "follow")
            }
            10033 -> view.openRewardDialog()
            10037, 10007 -> presenter.leaveLiveRoom()
            35002 -> presenter.leaveLiveRoom()
            35004, 35003 -> {
                val userInfo = ServiceRouter.getService(UserService::class.java).userInfo
                presenter.setUserInfo(userInfo)
            }
            // Sends the same wealth_grade parameter; only the tag differs, "upgrade_level" for
            // that message and "upgrade_grade" for any other.
            35006 -> if (messageAction.message == "upgrade_level") {
                ImMessageManager.getInstance().sendWealthLevel(messageAction.getParam("wealth_grade") as String, "upgrade_level")
            } else {
                ImMessageManager.getInstance().sendWealthLevel(messageAction.getParam("wealth_grade") as String, "upgrade_grade")
            }
            10043 -> {
                view.guardUnSeal()
                // The view is unsealed even when there is no live model to update.
                presenter.getCurrentLiveModel()?.guard?.setIsSealed(0)
            }
            // Both chatting events announce on the channel with type 1010; the callbacks attached
            // only write a log line.
            50006 -> presenter.sendChannelMsg(1010, CancelChattingCallBack)
            50005 -> {
                LogUtil.log("[Tomas] 收到 FRIEND_NOTIFY_JOIN_CHATTING_SUCCESS A")
                presenter.sendChannelMsg(1010, JoinChattingCallBack)
                val conversationId = messageAction.data as String
                // Leaves the room and opens the companion activity with the conversation id
                // carried in the event data.
                presenter.leaveLiveRoomAndLaunchCompanyActivity(conversationId)
            }
            PublicConstants.userFollowUpdateHash -> {
                val wfId = messageAction.extra as String
                val currentLiveModel = presenter.getCurrentLiveModel()
                // Only a follow change for the current host resets the follow button.
                if (wfId == currentLiveModel?.wf_id) {
                    view.showAttentionStatus(false)
                }
            }
            10044 -> {
                // Only non-hosts recompute their role from the view's current mic list.
                if (!presenter.isHost()) presenter.differentRole(view.getMicList())
            }
        }
    }

    fun handleAccompanyAction(model: AccompanyActionEvent) {
        when (model.code) {
            // Stores the action and marks an invite pending; the dialog waits for 45015.
            45014 -> {
                pendingAccompanyAction = model.data as AccompanyActionModel
                accompanyInvitePending = true
            }
            45015 -> {
                val actionModel = pendingAccompanyAction
                // The pending flag makes the dialog open at most once per 45014 event, however
                // many 45015 events follow.
                if (actionModel != null && accompanyInvitePending) {
                    accompanyInvitePending = false
                    view.openAccompanyInvitationDialog(actionModel)
                }
            }
        }
    }

    /**
     * 显示关闭直播弹框
     */
    private fun showCloseLiveDialog() {
        view.showCloseLiveDialog()
    }

    /**
     * Reads the "nl_live" preferences under a key built from the live model id, falling back to
     * the given count when no value is stored.
     */
    private fun loadMaxOnlineNum(nowOnlineNum: Int): Int {
        return SpUtils.getPreferences("nl_live")
                .getInt("live_max_online_num_" + presenter.getCurrentLiveModel()?.id, nowOnlineNum)
    }

    private fun increasePopularity() {
        // The fallback of 3 applies only when the model or extend is missing; a joinBase of 0 adds
        // nothing here, while the 10018 path treats 0 as 3.
        val jionCount = presenter.getCurrentLiveModel()?.extend?.joinBase ?: 3 // 进房人气基数
        popularity += jionCount
    }

    private fun updateOnlineNumber(nowOnlineNum: Int) {
        val barNum = calculateOnlineCount(nowOnlineNum)
        // Keeps popularity from showing below the online figure: with popularity 10 and a scaled
        // count of 15, popularity becomes 15.
        if (popularity < barNum) {
            popularity = barNum
        }
        view.setOnlineNumber("人气${popularity}   在线${barNum}")
    }

    /**
     * 模拟在线人数
     */
    private fun calculateOnlineCount(nowOnlineNum: Int): Int {
        var onlineNum = nowOnlineNum
        // Scales the raw count by onlineBase, or by 3 without one; 5 members with base 3 show as
        // 15.
        val showNum = presenter.getCurrentLiveModel()?.extend?.onlineBase ?: 3
        onlineNum *= showNum
        return onlineNum
    }

    /**
     * 设置message
     */
    class SetMsgCallBack(private val model: LiveExtraModel) : BaseCallBack<BaseMessageModel> {
        override fun call(messageModel: BaseMessageModel) {
            fillMsg(messageModel)
        }

        fun fillMsg(messageModel: BaseMessageModel) {
            messageModel.msg = GsonHolder.toJson(model)
        }
    }

    /**
     * 通知伴聊取消成功
     */
    object CancelChattingCallBack : BaseCallBack<BaseMessageModel> {
        /**
         * Only writes a log line; the message model is not read.
         */
        override fun call(messageModel: BaseMessageModel) {
            logCancelSuccess(messageModel)
        }

        fun logCancelSuccess(messageModel: BaseMessageModel) {
            LogUtil.log("[Tomas] 收到 FRIEND_NOTIFY_CANCEL_CHATTING_SUCCESS B, 恢复陪伴连线按钮")
        }
    }

    /**
     * 通知伴聊加入成功
     */
    object JoinChattingCallBack : BaseCallBack<BaseMessageModel> {
        /**
         * Only writes a log line; leaving the room and opening the companion activity happen in
         * the 50005 branch, not here.
         */
        override fun call(messageModel: BaseMessageModel) {
            logJoinSuccess(messageModel)
        }

        fun logJoinSuccess(messageModel: BaseMessageModel) {
            LogUtil.log("[Tomas] 收到 FRIEND_NOTIFY_JOIN_CHATTING_SUCCESS B, 开始退出房间")
        }
    }
}
