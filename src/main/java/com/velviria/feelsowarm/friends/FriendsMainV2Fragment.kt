package com.velviria.feelsowarm.friends

import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velviria.feelsowarm.base.alert.IOnButtonClickListener
import com.velviria.feelsowarm.base.alert.TipDialog
import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.MicItemModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.event.EventMessage
import com.velviria.feelsowarm.base.http.Consumer
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.KeyboardHelper
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.UserAvatarView
import com.velviria.feelsowarm.base.view.parkinglot.DrawerLayout
import com.velviria.feelsowarm.friends.activity.FriendsRoomActivity
import com.velviria.feelsowarm.friends.activity.TestActivity
import com.velviria.feelsowarm.friends.adapter.FriendsMicNewAdapter
import com.velviria.feelsowarm.friends.dialog.NewRoomIntroductionDialog
import com.velviria.feelsowarm.friends.main.FriendsMainIProtocol
import com.velviria.feelsowarm.friends.main.FriendsMainPresenter
import com.velviria.feelsowarm.friends.main.JoinChannelFunction
import com.velviria.feelsowarm.friends.model.FriendsDetailModel
import com.velviria.feelsowarm.listen_component.adapter.BaseChatAdapter
import com.velviria.feelsowarm.listen_component.bean.AdvertisementBannerModel
import com.velviria.feelsowarm.listen_component.bean.ChatModel
import com.velviria.feelsowarm.listen_component.bean.LiveUserInfo
import com.velviria.feelsowarm.listen_component.bean.ParkingLotModel
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import com.velviria.feelsowarm.listen_component.dialog.InfoDialog
import com.velviria.feelsowarm.listen_component.util.FragmentHelper
import com.velviria.feelsowarm.listen_component.util.GameAnimHelper
import com.velviria.feelsowarm.listen_component.util.ImMessageManager
import com.velviria.feelsowarm.listen_component.util.MicInviteManager
import com.velviria.feelsowarm.listen_component.view.CustomSvgaImageView
import com.velviria.feelsowarm.listen_component.view.SaoLeiIngView
import com.velviria.feelsowarm.listen_component.view.parkinglot.ParkingLotDrawerController
import com.velviria.feelsowarm.service.callback.IRoomLifecycleInterceptor
import com.velviria.feelsowarm.service.listen.ListenService
import com.velviria.feelsowarm.service.main.MainService
import com.velviria.feelsowarm.service.mine.MineService
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService
import com.velviria.feelsowarm.service.user.UserService
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 交友厅房间：主持位、8 个麦位、聊天、底部工具栏，右侧抽屉是停车场。
 * RoomEntryManager shows it inside the current activity with the room id as the int argument
 * "data"; FriendsRoomActivity and TestActivity host it too. Everything the room does goes through
 * FriendsMainPresenter; this screen only draws what the presenter reports and forwards taps.
 */
class FriendsMainV2Fragment : BaseWarmFeelingMvpFragment<FriendsMainPresenter>(), FriendsMainIProtocol.View,
        IRoomLifecycleInterceptor, View.OnClickListener {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var titleText: TextView
    private lateinit var roomIdText: TextView
    private lateinit var rankViews: List<ImageView>
    private lateinit var moreIcon: ImageView
    private lateinit var closeIcon: ImageView
    private lateinit var hostAvatar: UserAvatarView
    private lateinit var hostSvga: CustomSvgaImageView
    private lateinit var hostName: TextView
    private lateinit var hostPopularity: TextView
    private lateinit var micList: RecyclerView
    private lateinit var adBanner: Banner
    private lateinit var saoLeiView: SaoLeiIngView
    private lateinit var chatList: RecyclerView
    private lateinit var inputButton: TextView
    private lateinit var micButton: ImageView
    private lateinit var gameButton: ImageView
    private lateinit var privateMsgButton: ImageView
    private lateinit var privateMsgDot: View
    private lateinit var giftButton: ImageView
    private lateinit var inputContainer: View
    private lateinit var inputEdit: EditText
    private lateinit var sendButton: TextView

    private val micAdapter = FriendsMicNewAdapter()
    private val chatAdapter = BaseChatAdapter()
    private val micInviteManager = MicInviteManager()
    private var parkingLot: ParkingLotDrawerController? = null

    private var roomId = 0
    private var hostMic: MicItemModel? = null
    private var micItems: List<MicItemModel> = emptyList()
    private var interceptorCallback: BaseCallBack<Boolean>? = null

    override fun createPresenter() = FriendsMainPresenter(this)

    override fun getLayoutId() = R.layout.friends_fragment_main_v2

    override fun usesBaseLayout() = false

    override fun initViews(view: View) {
        drawerLayout = view.findViewById(R.id.friends_main_drawer)
        titleText = view.findViewById(R.id.friends_main_title)
        roomIdText = view.findViewById(R.id.friends_main_room_id)
        rankViews = listOf(view.findViewById(R.id.friends_main_rank_1), view.findViewById(R.id.friends_main_rank_2),
                view.findViewById(R.id.friends_main_rank_3))
        moreIcon = view.findViewById(R.id.friends_main_more)
        closeIcon = view.findViewById(R.id.friends_main_close)
        hostAvatar = view.findViewById(R.id.friends_main_host_avatar)
        hostSvga = view.findViewById(R.id.friends_main_host_svga)
        hostName = view.findViewById(R.id.friends_main_host_name)
        hostPopularity = view.findViewById(R.id.friends_main_host_popularity)
        micList = view.findViewById(R.id.friends_main_mic_list)
        adBanner = view.findViewById(R.id.friends_main_ad)
        saoLeiView = view.findViewById(R.id.friends_main_saolei)
        chatList = view.findViewById(R.id.friends_main_chat_list)
        inputButton = view.findViewById(R.id.friends_main_input_btn)
        micButton = view.findViewById(R.id.friends_main_mic_btn)
        gameButton = view.findViewById(R.id.friends_main_game_btn)
        privateMsgButton = view.findViewById(R.id.friends_main_private_msg)
        privateMsgDot = view.findViewById(R.id.friends_main_private_msg_dot)
        giftButton = view.findViewById(R.id.friends_main_gift_btn)
        inputContainer = view.findViewById(R.id.friends_main_input_container)
        inputEdit = view.findViewById(R.id.friends_main_input)
        sendButton = view.findViewById(R.id.friends_main_send)

        StatusBarUtil.addStatusBarPadding(activity, view.findViewById(R.id.friends_main_top_bar))

        // Four seats a row: positions 1-8 under the host seat.
        micList.layoutManager = GridLayoutManager(activity, 4)
        micList.adapter = micAdapter
        micAdapter.setClickListener(FriendsMicNewAdapter.OnItemClickListener { itemView, item ->
            presenter.clickMicListItem(itemView, item)
        })
        chatList.layoutManager = LinearLayoutManager(activity)
        chatList.adapter = chatAdapter

        hostAvatar.setOnClickListener { hostMic?.let { presenter.clickMicListItem(hostAvatar, it) } }
        for (v in listOf(moreIcon, closeIcon, inputButton, gameButton, privateMsgButton, giftButton, sendButton)) {
            v.setOnClickListener(this)
        }
        inputEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendText()
                true
            } else {
                false
            }
        }
        // The mic button follows the presenter's mic state (queue, on mic, muted, idle).
        presenter.bindMicStatusIcon(micButton, true)
        micButton.setOnClickListener { onCompositeMicButtonClick() }

        saoLeiView.setSaoleiEndCallBack(BaseCallBack<String> { ImMessageManager.getInstance().sendSaoLeiEnd(it) })

        val act = activity
        if (act != null) {
            parkingLot = ParkingLotDrawerController().also {
                it.bind(act, presenter, drawerLayout, view.findViewById<LinearLayout>(R.id.friends_main_parking_lot),
                        view.findViewById(R.id.friends_main_parking_entrance), ::showVehicleInfo)
            }
        }
    }

    override fun initData() {
        roomId = arguments?.getInt("data", 0) ?: 0
        roomIdText.text = "ID:$roomId"
        EventBusUtils.register(this)
        // Entering another room while this one is open goes through startInterceptor first.
        ServiceRouter.getService(ListenService::class.java).setRoomLifecycleInterceptor(this)
        showLoading("正在进入房间...")
        presenter.initLiveRoom(false, roomId.toString())
    }

    // ======== FriendsMainIProtocol.View ========

    override fun showRoomDetail(data: FriendsDetailModel.DataBean) {
        titleText.text = data.theme ?: ""
        roomIdText.text = "ID:${data.id}"
    }

    override fun loadSuccess() {
        dismissLoading()
        presenter.refreshUnreadBadge()
    }

    override fun finishLeave() {
        dismissLoading()
        SpUtils.putInt("flagInFriendsRoom", -1)
        SpUtils.putBoolean("is_compere_up_mic", false)
        activity?.let { StatusBarUtil.restoreStatusBar(it, true) }
        interceptorCallback?.call(true)
        interceptorCallback = null
        // The room's own host screens close with it; elsewhere only the room is removed.
        val host = activity
        if (host is FriendsRoomActivity || host is TestActivity) {
            host.finish()
        } else {
            FragmentHelper.removeFragment(this)
        }
    }

    override fun gotoLottery() {
        val detail = presenter.getRoomDetailData() ?: return
        ServiceRouter.getService(MineService::class.java).goWebViewActivity(activity, "",
                HttpApi.getLuckyWheelUrl(detail.id.toString(), detail.chatroom_id ?: ""))
    }

    override fun showMessageRedIcon(vis: Int) {
        privateMsgDot.visibility = vis
    }

    override fun refreshPaiMaiList(needCheckRole: Boolean) {
        // The queue is the seat list itself: fetch it again.
        presenter.requestUpMicList(false)
    }

    override fun refreshUpMic(list: List<MicItemModel>?) {
        micItems = list ?: emptyList()
        micAdapter.updateItems(ArrayList(micItems))
    }

    override fun showInfoDialog(userId: String?) {
        val act = activity ?: return
        if (TextUtils.isEmpty(userId)) return
        val self = presenter.getUserInfo()
        InfoDialog.Builder.create()
                .setActivity(act)
                .setCardType(1)
                .setLiveId(roomId)
                .setTargetUid(userId)
                .setCurrentUid(self?.id ?: "")
                .setChatRoomId(presenter.getRoomDetailData()?.chatroom_id ?: "")
                .setOwner(presenter.isCompereRole())
                .setManager(presenter.isHostRole())
                .setShowManagerButton(presenter.isHostRole())
                .setItemClickListener(IOnItemClickListener { _, type, dialog, info -> onInfoCardAction(type, dialog, info) })
                .build()
    }

    /**
     * Profile card actions: 0 mute, 1 unmute, 2 invite onto a free seat, 3 block / unblock.
     */
    private fun onInfoCardAction(type: Int, dialog: Any?, info: Any?) {
        val user = info as? LiveUserInfo ?: return
        when (type) {
            0, 1 -> ImMessageManager.getInstance().imHelper?.muteMember(user.wf_id ?: "", type == 0, Consumer<Boolean> {
                (dialog as? InfoDialog)?.setMuteState(type, it ?: true)
            })
            2 -> inviteToMic(user)
            3 -> presenter.doUserBlock(user)
        }
    }

    /**
     * Invites a user onto the mic the way rooms do (peer message type 3, msg "false": the invitee
     * is asked), at most once per user every 30 s.
     */
    private fun inviteToMic(user: LiveUserInfo) {
        val wfId = user.wf_id ?: return
        if (micItems.any { it.wf_id == wfId } || hostMic?.wf_id == wfId) {
            showToasts("该用户已在麦上")
            return
        }
        if (micInviteManager.tryInvite(wfId)) {
            return
        }
        presenter.sendMessageToPeer(wfId, 3, BaseCallBack<BaseMessageModel> {
            it.msg = "false"
            it.userName = presenter.getUserInfo()?.userName
        })
    }

    override fun showFunctionDialog(itemView: View?, data: MicItemModel, onlyLockAndUp: Boolean, hideUpMicView: Boolean) {
        val act = activity ?: return
        val locked = TextUtils.equals(data.status, "locked")
        val isSelf = presenter.isSelfUser(data.user_id)
        val labels = ArrayList<String>()
        val actions = ArrayList<() -> Unit>()
        fun add(label: String, action: () -> Unit) {
            labels.add(label)
            actions.add(action)
        }
        if (data.isEmpty || onlyLockAndUp) {
            if (!hideUpMicView && !presenter.upMicState.isOnMic()) add("上麦") { presenter.requestUpMic(data.position) }
            add(if (locked) "解锁麦位" else "锁麦") { presenter.onLockOrOpenMic(data.position, locked) }
        } else {
            if (isSelf) {
                add(if (data.isMicStatusOpen) "闭麦" else "开麦") { presenter.clickMicState(data, data.isMicStatusOpen) }
                add("下麦") { presenter.requestDownMic(data.user_id, data.user_name ?: "", true, "") }
            } else {
                add("查看资料") { showInfoDialog(data.user_id) }
                add("打赏") { showRewardDialog(listOf(data)) }
                if (presenter.isHostRole()) {
                    add(if (data.isMicStatusOpen) "闭麦" else "开麦") { presenter.clickMicState(data, data.isMicStatusOpen) }
                    add("抱下麦") { presenter.requestDownMic(data.user_id, data.user_name ?: "", false, data.wf_id) }
                    add("锁麦") { presenter.onLockOrOpenMic(data.position, false) }
                }
            }
        }
        AlertDialog.Builder(act)
                .setItems(labels.toTypedArray()) { d, which ->
                    d.dismiss()
                    actions[which]()
                }
                .show()
    }

    override fun showHostUI(micItemModel: MicItemModel, lastPopularity: Int) {
        hostMic = micItemModel
        if (micItemModel.isEmpty && TextUtils.isEmpty(micItemModel.avatar)) {
            hostAvatar.setUserIconNull(R.drawable.ic_site_empty)
            hostName.text = micItemModel.user_name ?: "主持位"
            hostPopularity.visibility = View.GONE
        } else {
            hostAvatar.setAvatarCrownUrl(micItemModel.avatar, micItemModel.crown_day, micItemModel.headWearUrl)
            hostName.text = micItemModel.user_name ?: ""
            hostPopularity.visibility = View.VISIBLE
            hostPopularity.text = micItemModel.score.toString()
        }
        hostAvatar.speakerAnimation.visibility = if (micItemModel.isMicStatusOpen && !micItemModel.isEmpty) View.VISIBLE else View.GONE
    }

    override fun upMaiState(state: Boolean) {
        showToasts(if (state) "你已上麦" else "你已下麦")
    }

    override fun showOrHideMoreIcon(vis: Int) {
        moreIcon.visibility = vis
    }

    override fun showAdView(beanList: List<AdvertisementBannerModel.LiveBean>) {
        if (beanList.isEmpty()) {
            adBanner.visibility = View.GONE
            return
        }
        adBanner.visibility = View.VISIBLE
        adBanner.setImageLoader(AdvertImageLoader())
        adBanner.setImages(beanList.map { it.url })
        adBanner.setDelayTime(15000)
        adBanner.setOnBannerListener(OnBannerListener { position ->
            val bean = beanList[position]
            ServiceRouter.getService(MainService::class.java)
                    .operateIMMessage(activity, bean.system_type.toString(), bean.link, bean.obj_id)
            presenter.requestAdvOnclick(bean.id)
        })
        adBanner.start()
    }

    /**
     * The composite mic button: off the mic it asks for the first free seat, while waiting for a
     * seat it cancels, on the mic it offers mute / unmute, leaving the seat and, for hosts, all
     * mics. (ListenMicController: "queue" is the off-mic state with the 排麦 icon, "idle" waiting.)
     */
    override fun onCompositeMicButtonClick() {
        val state = presenter.upMicState
        when {
            state.isIdle() -> presenter.requestCancelWaitMic()
            state.isOnMic() -> {
                val act = activity ?: return
                val self = micItems.firstOrNull { presenter.isSelfUser(it.user_id) }
                        ?: hostMic?.takeIf { presenter.isSelfUser(it.user_id) } ?: return
                val labels = arrayListOf(if (state.isOpenMic()) "闭麦" else "开麦", "下麦")
                if (presenter.isHostRole()) labels.add(if (presenter.allMicOpen) "全麦闭麦" else "全麦开麦")
                AlertDialog.Builder(act)
                        .setItems(labels.toTypedArray()) { d, which ->
                            d.dismiss()
                            when (which) {
                                0 -> presenter.clickMicState(self, state.isOpenMic())
                                1 -> presenter.requestDownMic(self.user_id, self.user_name ?: "", true, "")
                                else -> presenter.hostOpAllUserMicState()
                            }
                        }
                        .show()
            }
            else -> presenter.requestUpMic(-1)
        }
    }

    override fun showErrorDialog(msg: String) {
        dismissLoading()
        val act = activity ?: return
        if (presenter.isFinished()) return
        TipDialog.create(act)
                .setContentText(if (TextUtils.isEmpty(msg)) "进入房间失败" else msg)
                .setConfirmText("退出房间")
                .setOnButtonClickListener(IOnButtonClickListener { _, _ -> presenter.leaveLiveRoom() })
                .show()
    }

    override fun showRewardDialog(micModels: List<MicItemModel>) {
        val act = activity ?: return
        val first = micModels.firstOrNull() ?: return
        ServiceRouter.getService(UserService::class.java)
                .openRewardDialog(act, first.position, roomId.toString(), micModels, "friend")
    }

    override fun handleMessage(chatModel: ChatModel?) {
        chatModel ?: return
        chatAdapter.addData(chatModel)
        chatList.scrollToPosition(chatAdapter.itemCount - 1)
    }

    override fun handleHistoryMessage(chatModels: List<ChatModel?>?) {
        val history = chatModels?.filterNotNull() ?: return
        if (history.isEmpty()) return
        chatAdapter.addData(0, history)
        chatList.scrollToPosition(chatAdapter.itemCount - 1)
    }

    override fun handleAction(actionType: String?, map: Map<String, Any>?) {
        if (actionType != null && map != null) {
            parkingLot?.handleAction(actionType, map)
        }
    }

    override fun showRewardRank(url1: String, url2: String, url3: String) {
        // The presenter passes "" / "1" for places nobody holds yet.
        listOf(url1, url2, url3).forEachIndexed { i, url ->
            val view = rankViews[i]
            if (url.length > 1) {
                view.visibility = View.VISIBLE
                ImageLoadUtils.loadUserCircle(view, url)
            } else {
                view.visibility = View.INVISIBLE
            }
        }
    }

    // ======== games ========

    /**
     * A game result (dice, rock-paper-scissors) plays on the seat of the user who threw it:
     * the host seat for position 0, else the mic seat.
     */
    override fun showGameAnimator(gameName: String?, type: String?, screenWidth: Int, screenHeight: Int) {
        val position = presenter.getPosByWfId(gameName)
        when {
            position == 0 -> GameAnimHelper.getInstance().playSvgaWithRes(type, screenWidth, screenHeight, hostSvga)
            position > 0 -> micAdapter.playSvgaAt(position - 1, type, screenWidth, screenHeight)
        }
    }

    override fun setGameStyle(type: Int) {
        saoLeiView.setStyle(type)
    }

    override fun showGameResult(result: Map<String, Any>?) {
        GameAnimHelper.showGameText(activity, result)
    }

    // ======== parking lot ========

    override fun showVehicleInfo(vehicle: Vehicle) {
        activity?.let { parkingLot?.showVehicleInfo(it, vehicle) }
    }

    override fun setParkingLotData(parkingLotModel: ParkingLotModel) {
        parkingLot?.setParkingLotData(parkingLotModel)
    }

    override fun addParkingLotData(parkingLotModel: ParkingLotModel) {
        parkingLot?.appendParkingLotData(parkingLotModel)
    }

    // ======== room switching ========

    override fun getParams(): Array<String> = arrayOf("friend", roomId.toString())

    override fun startInterceptor(callBack: BaseCallBack<Boolean>) {
        interceptorCallback = callBack
        presenter.leaveLiveRoom()
    }

    override fun compereNotLeave(id: String?, liveId: String?) {
        presenter.passengerExitVehicle("compere", id, liveId)
    }

    // ======== taps and keys ========

    override fun onClick(v: View?) {
        when (v) {
            closeIcon -> showExitDialog()
            moreIcon -> showMoreMenu()
            inputButton -> {
                inputContainer.visibility = View.VISIBLE
                KeyboardHelper.showKeyboard(inputEdit)
            }
            sendButton -> sendText()
            giftButton -> showRewardDialog(micItems.filter { !it.isEmpty } + listOfNotNull(hostMic?.takeIf { !it.isEmpty }))
            gameButton -> gotoLottery()
            privateMsgButton -> {
                privateMsgDot.visibility = View.GONE
                activity?.let { ServiceRouter.getService(MsgCenterService::class.java).openPrivateMessageDialogFragment(it) }
            }
        }
    }

    private fun sendText() {
        val text = inputEdit.text.toString().trim()
        if (text.isEmpty()) {
            ToastUtils.getInstance().show("请输入内容")
            return
        }
        if (ImMessageManager.getInstance().sendText(text)) {
            inputEdit.setText("")
            inputContainer.visibility = View.GONE
            KeyboardHelper.hideKeyboard(inputEdit)
        }
    }

    /**
     * Hosts and managers: edit the room's title and notice, switch all mics.
     */
    private fun showMoreMenu() {
        val act = activity ?: return
        val detail = presenter.getRoomDetailData() ?: return
        AlertDialog.Builder(act)
                .setItems(arrayOf("编辑房间信息", if (presenter.allMicOpen) "全麦闭麦" else "全麦开麦")) { d, which ->
                    d.dismiss()
                    if (which == 0) {
                        showIntroduction(act, detail)
                    } else {
                        presenter.hostOpAllUserMicState()
                    }
                }
                .show()
    }

    private fun showIntroduction(act: FragmentActivity, detail: FriendsDetailModel.DataBean) {
        val dialog = NewRoomIntroductionDialog()
        dialog.arguments = android.os.Bundle().apply { putSerializable("data", detail) }
        // 4095: the room was saved; tell the room what changed.
        dialog.setOnItemClickListener(IOnItemClickListener { _, code, _, data ->
            if (code == 4095 && data is FriendsDetailModel.DataBean) {
                showRoomDetail(data)
                ImMessageManager.getInstance().sendTips(data.introduction, data.theme)
            }
        })
        dialog.show(act.supportFragmentManager, NewRoomIntroductionDialog::class.java.name)
    }

    private fun showExitDialog() {
        val act = activity ?: return
        AlertDialog.Builder(act)
                .setMessage("是否退出房间？")
                .setPositiveButton("退出") { _, _ ->
                    showLoading("正在退出...")
                    presenter.leaveLiveRoom()
                }
                .setNegativeButton("取消", null)
                .show()
    }

    override fun handleBackPress(): Boolean {
        if (inputContainer.visibility == View.VISIBLE) {
            inputContainer.visibility = View.GONE
            KeyboardHelper.hideKeyboard(inputEdit)
            return true
        }
        showExitDialog()
        return true
    }

    override fun onFragmentKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    /**
     * Code 10028 asks an open friends room to close (another room or a live is starting).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        if (message.code == 10028 && !presenter.roomLeft) {
            presenter.leaveLiveRoom()
        }
    }

    /**
     * Leaving normally goes through the presenter, whose requests end with this view. A room still
     * open when the screen goes away (its activity finished) only leaves its voice, RTM and chat
     * room channels, and stops being the room that other rooms must leave first.
     */
    override fun onDestroyView() {
        if (!presenter.roomLeft) {
            presenter.getRoomDetailData()?.let {
                JoinChannelFunction<Boolean, Boolean>(it).apply(true).subscribe({}, {})
            }
            SpUtils.putInt("flagInFriendsRoom", -1)
            ServiceRouter.getService(ListenService::class.java).setRoomLifecycleInterceptor(null)
        }
        adBanner.stopAutoPlay()
        super.onDestroyView()
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }
}
