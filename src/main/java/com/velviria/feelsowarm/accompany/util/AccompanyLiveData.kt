/*
 * Process-wide singleton that holds the state of the current accompany chat session and relays
 * events between the IM layer, a countdown timer and the attached view and presenter. attachView
 * registers for recent-contact and EventBus events, and detachView undoes both. startConversation
 * loads the remaining seconds and starts a countdown; its ticks update the view and the floating
 * window, and its finish either leaves the room or ends the session, depending on isOwner.
 * createMessageCallback returns the IM listener, which filters actions by conversationId, updates
 * talk state, the chat list and gift display, then forwards them to imCallback. resetState and
 * clearConversation wipe the per-session fields between sessions.
 */
package com.velviria.feelsowarm.accompany.util

import android.text.TextUtils
import com.velviria.feelsowarm.accompany.R
import com.velviria.feelsowarm.accompany.presenter.AccompanyLiveChatIProtocol
import com.velviria.feelsowarm.accompany.presenter.AccompanyLiveChatPresenter
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel
import com.velviria.feelsowarm.base.core.utils.StatisticsUtil
import com.velviria.feelsowarm.base.event.EventMessage
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.util.AudioPlayer
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import com.velviria.feelsowarm.listen_component.bean.ChatModel
import com.velviria.feelsowarm.listen_component.interf.IGameAction
import com.velviria.feelsowarm.listen_component.util.GameAnimHelper
import com.velviria.feelsowarm.listen_component.util.ImHelper
import com.velviria.feelsowarm.listen_component.util.ImMessageManager
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager
import com.velviria.feelsowarm.service.main.MainService
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.RecentContact
import oms.mmc.util.LogUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The constructor is private, so every caller shares the one eager instance held in the companion
 * object.
 */
class AccompanyLiveData private constructor() {

    /**
     * Stays null until createPresenter runs, so every presenter call made through ?. before then
     * is skipped.
     */
    private var presenter: AccompanyLiveChatIProtocol.Presenter? = null

    private var view: AccompanyLiveChatIProtocol.View? = null

    /**
     * A null assignment is stored silently, while a non-null one is also pushed to the view
     * through showUI, so reassigning the same object redraws it.
     */
    var conversation: AccompanyOrderModel.ConversationBean? = null
        set(value) {
            if (value == null) {
                field = value
                return
            }
            field = value
            view?.showUI(value)

        }

    /**
     * Any null assignment is stored as an empty string, so only the initial value can be null.
     */
    var conversationId: String? = null
        set(value) {
            field = value ?: ""
        }

    /**
     * Remaining seconds: seeded from the conversation in startConversation, then overwritten on
     * every tick with the latest value.
     */
    var surplusDuration = 0L
        private set

    /**
     * Holds only the current timer; startTimer and leaveRoom release it before it is replaced or
     * dropped.
     */
    private var countDownTimer: StatisticsUtil? = null

    var isOwner = false

    var isCounting = false

    var isTeacherTalking = false

    var isGuestTalking = false

    var isFloatWasShown = false

    private var chatTypeLabel: String = ""

    /**
     * Makes leaveRoom run at most once per session; only resetState clears it.
     */
    private var leftRoom = false

    private var imCallback: OnImHelperCallback? = null

    /**
     * Live messages and history are both appended here, and getChatModels hands this same list to
     * the view.
     */
    private val chatModels = ArrayList<ChatModel>()

    /**
     * Any non-empty batch of recent contacts calls showOrHideMsgRedDot(0); a null or empty batch
     * is ignored.
     */
    private val recentContactObserver: Observer<List<RecentContact>> = object : Observer<List<RecentContact>> {

        override fun onEvent(recentContacts: List<RecentContact>?) {
            if (recentContacts != null) {
                if (recentContacts.isNotEmpty()) {
                    view?.showOrHideMsgRedDot(0)
                }
            }
        }
    }

    /**
     * Returns the backing list rather than a copy, so the view sees later additions that
     * notifyInsert announces.
     */
    fun getChatModels(): List<ChatModel> = chatModels

    /**
     * Registration with true here must be paired with detachView, which passes false and
     * unregisters from EventBus.
     */
    fun attachView(view: AccompanyLiveChatIProtocol.View) {
        NIMClient.getService<MsgServiceObserve>(MsgServiceObserve::class.java)
                .observeRecentContact(recentContactObserver, true)
        this.view = view
        EventBusUtils.register(this)
    }

    /**
     * The presenter gets its own view reference; attachView stores the view separately, so both
     * calls should receive the same view.
     */
    fun createPresenter(view: AccompanyLiveChatIProtocol.View): AccompanyLiveChatIProtocol.Presenter {
        presenter = AccompanyLiveChatPresenter(view)
        return presenter!!
    }

    /**
     * Remembers a visible floating window in isFloatWasShown before hiding it, then stops the
     * countdown.
     */
    private fun leaveRoom() {
        if (leftRoom) {
            return
        }
        presenter?.leaveRoom()
        leftRoom = true
        if (MiniFloatManager.getInstance().isFloatShown()) {
            isFloatWasShown = true
            MiniFloatManager.getInstance().hide()
        }
        countDownTimer?.release()
    }

    fun detachView() {
        // Undoes the registration made in attachView (imCallback is never set, so a check on it
        // kept this registered, and relaying gift events, after the room was left).
        EventBusUtils.unregister(this)
        NIMClient.getService<MsgServiceObserve>(MsgServiceObserve::class.java)
                .observeRecentContact(recentContactObserver, false)
        view = null
        imCallback = null
    }

    /**
     * True only when the id matches and the stored conversation reports isStarting; a null
     * conversation counts as not starting.
     */
    fun isStartingConversation(id: String?): Boolean {
        return conversationId == id && conversation?.isStarting ?: false
    }

    /**
     * Example: isFree false and surplus_duration 1800 give the second label and a countdown of
     * 1,800,000 ms, while a null conversation gives 0 seconds.
     */
    fun startConversation(conversation: AccompanyOrderModel.ConversationBean?) {
        chatTypeLabel = if (conversation?.isFree ?: false) "试聊" else "陪伴"
        surplusDuration = conversation?.surplus_duration ?: 0L
        instance.startTimer()
    }

    private fun startTimer() {
        countDownTimer?.release()
        startCountDown(chatTypeLabel, surplusDuration.toInt())
    }

    /**
     * The timer is created, given its length in milliseconds, given its listener, and only then
     * started, so no tick is lost.
     */
    private fun startCountDown(label: String, totalSecond: Int) {
        countDownTimer = StatisticsUtil()
        countDownTimer?.startCountDown((totalSecond * 1000).toLong())
        countDownTimer?.registerListener(object : StatisticsUtil.OnCountDownTimeChangeListener {
            // The owner leaves the room; a guest instead hides the floating window, clears the
            // room callbacks and asks the presenter to end the session.
            override fun onFinish() {
                isCounting = false
                if (isOwner) {
                    leaveRoom()
                } else {
                    if (MiniFloatManager.getInstance().isFloatShown()) {
                        isFloatWasShown = true
                        MiniFloatManager.getInstance().hide()
                    }
                    AccompanyRoomManager.getInstance().clearCallbacks()
                    presenter?.userToOver(false)
                }
            }

            // surplusTime is taken as seconds and drives the room label, the floating window text
            // and the reminder checks.
            override fun updateTime(timeStr: String, surplusTime: Long, mode: Int) {
                isCounting = true
                surplusDuration = surplusTime
                view?.showTime(TimeFormatter.formatCountdown(label, surplusTime.toInt()))
                MiniFloatManager.getInstance().updateTimeText(TimeFormatter.formatMinutesSeconds(surplusTime.toInt()))
                checkReminders(surplusTime)
            }
        })
        countDownTimer?.start()
    }

    /**
     * Each check needs exact equality, so a reminder fires only on a tick that lands on that
     * value. Non-owners are prompted at 900 and 60 seconds, and every role hears the end sound at
     * 3 seconds and refreshes details at 150.
     */
    private fun checkReminders(surplusTime: Long) {
        if (!isOwner && (surplusTime == 60L || surplusTime == 60 * 15L)) {
            // 用户端
            presenter?.showUserContinuedDialog()
        }
        if (surplusTime == 3L) {
            AudioPlayer.getInstance().playRaw(BaseApplication.getApplication(), R.raw.ic_accompany_end, false)
        }
        if (surplusTime == 15 * 10L) {
            presenter?.updateDetail(conversationId ?: "")
        }
    }

    /**
     * Leaves conversation and conversationId untouched, since clearConversation handles them.
     */
    fun resetState() {
        surplusDuration = 0L
        chatTypeLabel = ""
        isOwner = false
        isCounting = false
        isGuestTalking = false
        isTeacherTalking = false
        isFloatWasShown = false
        leftRoom = false
        chatModels.clear()
        countDownTimer?.release()
    }

    fun clearConversation() {
        conversationId = ""
        // Assigning null takes the setter's early path, so showUI is not called.
        conversation = null
        SpUtils.remove("isOpenSpeak")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessageAction(messageAction: EventMessage) {
        if (messageAction.code == 10005) {
            val text = messageAction.text
            // The payload's string form must parse as a float, and the text field picks between
            // the local and remote speaker effect.
            val volume = messageAction.payload.toString().toFloat()
            if ("0" == text) { // 我自己
                view?.showSpeakerEffect(isOwner, true, volume)
            } else  // 其他人
            {
                view?.showSpeakerEffect(isOwner, false, volume)
            }
        } else if (messageAction.code == 10036) {
            // Gifts are relayed only while the current room type is "company"; otherwise an
            // exception is reported and nothing is sent.
            if (!TextUtils.equals(ImMessageManager.getInstance().getCurrentRoomType(), "company")) {
                ServiceRouter.getService<MainService>(MainService::class.java).postCatchedException("非正常关闭陪伴", Throwable())
                return
            }
            val count: Int = messageAction.count as Int
            val gift: RewardGiftListModel.GiftBean = messageAction.payload as RewardGiftListModel.GiftBean
            // The count and gift name become a coloured chat line, and the whole gift is also sent
            // as JSON so other clients can animate it.
            val sendMsg = "给房主送出了${count}个${gift.giftName}"
            ImMessageManager.getInstance().sendTextWithColorMessage(sendMsg, "#5DEEDB")
            ImMessageManager.getInstance().sendShowGiftAction(GsonHolder.toJson(gift))
        }
    }

    fun createMessageCallback(): ImHelper.MessageCallback {
        return object : ImHelper.MessageCallback {
            override fun handleAction(action: String?, data: Map<String, Any>?) {
                // Null data is dropped before imCallback sees it, and so is an objID that does not
                // match conversationId; data without objID passes unfiltered.
                if (data == null) {
                    return
                }
                if (data.containsKey("objID")) {
                    val objID = data["objID"]
                    if (!TextUtils.equals("$objID", conversationId)) {
                        return
                    }
                }
                when (action) {
                    "acc_receipt" -> {
                        // receipt_enabled is read as an Int: 1 sets is_reorder to "yes" and any
                        // other number sets it to "no".
                        conversation?.is_reorder = if (data["receipt_enabled"] as Int == 1) {
                            "yes"
                        } else {
                            "no"
                        }
                    }
                    "acc_talk" -> {
                        // userRole 1 marks the teacher; talk is on only when talk_enable equals
                        // the string "1".
                        val userRole = "${data["userRole"]}".toInt()
                        refreshTalkState(userRole == 1, data["talk_enable"] == "1")
                    }
                    "acc_exit" -> {
                        // Only the owner reacts, and only to an exit carrying a non-empty id equal
                        // to the current conversationId.
                        if (isOwner && data.containsKey("conversation_id")) {
                            val exitId = (data["conversation_id"] ?: error("")).toString()
                            if (!TextUtils.isEmpty(exitId) && exitId == conversationId) {
                                LogUtil.d("ACTION_EXIT:$exitId")
                                leaveRoom()
                            }
                        }
                    }
                    "acc_enter" -> {
                        val enterId = "${data["conversation_id"]}"
                        presenter?.updateDetail(enterId)
                    }
                    "acc_game" -> view?.apply { GameAnimHelper.showGameAnimation(this as IGameAction, data) }
                    "acc_receive_red_picket" -> {
                        presenter?.updateRedPicketState(data)
                    }
                    "acc_show_gift_animator" -> {
                        // The gift JSON is parsed and posted on EventBus for whichever subscriber
                        // shows the animation; empty JSON returns before forwarding.
                        val giftJson = (data["gift_info"] ?: error("")).toString()
                        if (TextUtils.isEmpty(giftJson)) return
                        val gift = GsonHolder.fromJson(
                                giftJson, RewardGiftListModel.GiftBean::class.java
                        )
                        gift?.let { EventBusUtils.post(it) }
                    }
                    else -> {

                    }
                }
                // Forwarding happens after local handling, including for unknown actions.
                imCallback?.handleAction(action, data)
            }

            override fun handleMessage(message: ChatModel?) {
                if (message != null) {
                    // Appends to the end and reports one inserted item.
                    chatModels.add(message)
                    view?.notifyInsert(1)
                }
            }

            override fun handleHistoryMessage(messages: List<ChatModel>?) {
                messages?.let {
                    // History is appended without notifying the view, so the view refreshes on its
                    // own.
                    chatModels.addAll(it)
                }
            }

            override fun enterCallBack(enterSuccess: Boolean) {
                if (!enterSuccess) {
                    ToastUtils.getInstance().show(R.string.enter_accompany_fail)
                }
            }
        }
    }

    /**
     * Updates the flag for the given role, then lets the view redraw that role's talk control.
     */
    private fun refreshTalkState(isTeacher: Boolean, isSelected: Boolean) {
        LogUtil.d("refreshTalkState isTeacher:$isTeacher isSelected:$isSelected")
        if (isTeacher) {
            isTeacherTalking = isSelected
        } else {
            isGuestTalking = isSelected
        }
        view?.refreshTalkState(isTeacher, isSelected)
    }

    interface OnImHelperCallback {
        fun handleAction(action: String?, data: Map<String, Any>?)
    }

    companion object {
        private val instance = AccompanyLiveData()

        @JvmStatic
        fun getInstance() = instance
    }

}
