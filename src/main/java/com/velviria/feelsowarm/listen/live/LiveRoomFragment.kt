/*
 * Runs the live audio room screen and acts as the View for LiveRoomPresenter. The presenter loads
 * the room and calls back into showDetail, loadSuccess, showUpMicList and the other View methods,
 * which build the chat list, the mic-seat grid, the banner, the danmu notices, the PK panel and
 * the parking-lot drawer. Taps go through onClick, which first stops them while the presenter is
 * leaving, the network is down or the room is not loaded. IM traffic comes in through the callback
 * from getImMessageCallback, and EventBus subscribers pass app events to the presenter, to
 * LiveRoomRtmMsgHandle or out as channel and IM messages. Changes of micManager status decide the
 * role and mute calls made on LiveService, and every way out ends in finishLeave.
 */
package com.velviria.feelsowarm.listen.live

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog
import com.velviria.feelsowarm.base.alert.IOnButtonClickListener
import com.velviria.feelsowarm.base.bean.GuardUpGradeActionModel
import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.bean.PayRoomModel
import com.velviria.feelsowarm.base.bean.PropsCallBackModel
import com.velviria.feelsowarm.base.bean.RoomLinkMicDetailModel
import com.velviria.feelsowarm.base.bean.UpdateGuardNameModel
import com.velviria.feelsowarm.base.bean.UpingMicModel
import com.velviria.feelsowarm.base.bean.makefriendsroom.AccompanyActionModel
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean
import com.velviria.feelsowarm.base.bean.room.NotifyRtmTimeOutModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.bean.reward.BaseAllChannelNoticeModel
import com.velviria.feelsowarm.base.core.bean.reward.FlyAnimationParams
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment
import com.velviria.feelsowarm.base.event.EventMessage
import com.velviria.feelsowarm.base.event.accompany.AccompanyActionEvent
import com.velviria.feelsowarm.base.event.prop.PropMessageEvent
import com.velviria.feelsowarm.base.pictureselector.PictureSelector
import com.velviria.feelsowarm.base.route.RouteHelper
import com.velviria.feelsowarm.base.service.AudioService
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.FileUtils
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.KeyboardHelper
import com.velviria.feelsowarm.base.util.LogPickHelper
import com.velviria.feelsowarm.base.util.NetworkUtil
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.SnackbarUtils
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.base.util.SuperAdminUtils
import com.velviria.feelsowarm.base.util.TrafficPromptHelper
import com.velviria.feelsowarm.base.util.UsedTimeUtils
import com.velviria.feelsowarm.database.entity.user.Guard
import com.velviria.feelsowarm.database.entity.user.UserInfo
import com.velviria.feelsowarm.listen.R
import com.velviria.feelsowarm.listen.adapter.LiveChatAdapter
import com.velviria.feelsowarm.listen.adapter.UpingMicListNewAdapter
import com.velviria.feelsowarm.listen.close.CloseLiveFragment
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import com.velviria.feelsowarm.listen_component.bean.AdvertisementBannerModel
import com.velviria.feelsowarm.listen_component.bean.ChatModel
import com.velviria.feelsowarm.listen_component.bean.ChatRoomModel
import com.velviria.feelsowarm.listen_component.bean.LiveMasterChangeBjModel
import com.velviria.feelsowarm.listen_component.bean.MessageModel
import com.velviria.feelsowarm.listen_component.bean.ParkingLotModel
import com.velviria.feelsowarm.listen_component.bean.PlayInBackModel
import com.velviria.feelsowarm.listen_component.bean.RewardPropMsgModel
import com.velviria.feelsowarm.listen_component.bean.SimpleChatRoomModel
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import com.velviria.feelsowarm.listen_component.dialog.AccompanyInvitationBusyDialog
import com.velviria.feelsowarm.listen_component.dialog.AccompanyInvitationDialog
import com.velviria.feelsowarm.listen_component.interf.IGameAction
import com.velviria.feelsowarm.listen_component.interf.IGameSaoLeiAction
import com.velviria.feelsowarm.listen_component.presenter.CompanyChatConnectingProtocol
import com.velviria.feelsowarm.listen_component.presenter.LivePayingPresenter
import com.velviria.feelsowarm.listen_component.presenter.LivePayingProtocol
import com.velviria.feelsowarm.listen_component.util.ActionDispatcher
import com.velviria.feelsowarm.listen_component.util.DanmuHelper
import com.velviria.feelsowarm.listen_component.util.FragmentHelper
import com.velviria.feelsowarm.listen_component.util.GameAnimHelper
import com.velviria.feelsowarm.listen_component.util.ImHelper
import com.velviria.feelsowarm.listen_component.util.ImMessageManager
import com.velviria.feelsowarm.listen_component.util.MicStatus
import com.velviria.feelsowarm.listen_component.util.MuteState
import com.velviria.feelsowarm.listen_component.util.OnStatusChangeListener
import com.velviria.feelsowarm.listen_component.util.OpenMicState
import com.velviria.feelsowarm.listen_component.util.PropTimerHelperV2
import com.velviria.feelsowarm.listen_component.util.QueueState
import com.velviria.feelsowarm.listen_component.view.LiveRoomPkContainer
import com.velviria.feelsowarm.listen_component.view.NewsShowHelper
import com.velviria.feelsowarm.listen_component.view.RewardSvgaView
import com.velviria.feelsowarm.listen_component.view.ScrollSpeedLinearLayoutManger
import com.velviria.feelsowarm.listen_component.view.parkinglot.ParkingLotDrawerController
import com.velviria.feelsowarm.listen_component.view.prop.PropQueueAdapter
import com.velviria.feelsowarm.service.accompany.AccompanyService
import com.velviria.feelsowarm.service.callback.IRoomLifecycleInterceptor
import com.velviria.feelsowarm.service.friends.FriendsService
import com.velviria.feelsowarm.service.helper.AdvertisementHelper
import com.velviria.feelsowarm.service.listen.ListenService
import com.velviria.feelsowarm.service.live.LiveService
import com.velviria.feelsowarm.service.main.MainService
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService
import com.velviria.feelsowarm.service.user.UserService
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoaderInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.listen_live_new.*
import oms.mmc.util.LogUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import permison.FloatWindowManager
import java.util.ArrayList
import kotlin.jvm.internal.Ref

/**
 * Registered with ListenService as the room lifecycle interceptor in showDetail; startInterceptor
 * and getParams serve that role, and the remaining overrides implement the presenter's View
 * protocol.
 */
class LiveRoomFragment : BaseWarmFeelingMvpFragment<LiveRoomPresenter>(), LiveRoomIProtocol.View, IRoomLifecycleInterceptor {

    /**
     * Assigned in initViews. Every listener and IM callback that touches it assumes initViews has
     * already run, because reading a lateinit before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chatAdapter: LiveChatAdapter
    /**
     * Assigned in initViews. Besides showing the seats, it answers the presenter's seat queries
     * (checkInMicList, isMicListFull, getMicList, isCloseByHostOrManager) and supplies the
     * per-seat views for volume, svga and prop animations.
     */
    private lateinit var upMicAdapter: UpingMicListNewAdapter

    //爱心气泡的触摸监听
    private var loveTouchListener: LoveTouchListener? = null

    //管理键盘显示/隐藏
    private var keyboardHelper: KeyboardHelper? = null

    //弹幕
    private var danmuHelper: DanmuHelper? = null

    //未读新消息条数
    private var newsCount: Int = 0

    //管理各种dialog
    private var dialogHelper: LiveRoomDialogController? = null

    //处理房间消息及在线人数
    private var roomOnlineCounter: LiveRoomRtmMsgHandle? = null

    /**
     * Created only in showDetail and released in onDestroy, so it stays null while the room detail
     * is still loading.
     */
    private var rewardAnimator: RewardSvgaView? = null

    //守护相关视图
    private var guardPopupHelper: LiveGuardPanel? = null

    /**
     * Set only if an activity was attached when initParkingLot ran. Every later call uses a safe
     * call, so with no controller, parking-lot data and actions are dropped quietly.
     */
    private var parkingLotHelper: ParkingLotDrawerController? = null
    private var interceptorCallback: BaseCallBack<Boolean>? = null

    /**
     * The MVP base fragment calls this to get its presenter, and newPresenter hands this fragment
     * to it as the View.
     */
    override fun createPresenter(): LiveRoomPresenter {
        return newPresenter()
    }

    /**
     * FLAG_KEEP_SCREEN_ON is added here and in onHiddenChanged(false), and cleared by
     * onHiddenChanged(true) and onDestroy, so the screen only stays awake while the room is
     * visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UsedTimeUtils.start("live_enter")
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Registering in onCreate means the @Subscribe methods can fire before the view exists.
        // Handlers that reach views or roomOnlineCounter therefore depend on null-safe access.
        // Unregistration happens in both onDestroyView and onDestroy.
        EventBusUtils.register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.listen_live_new
    }

    fun newPresenter(): LiveRoomPresenter {
        return LiveRoomPresenter(this)
    }

    /**
     * The order matters: both adapters are created before initListeners, because it attaches item
     * listeners to chatAdapter and upMicAdapter.
     */
    override fun initViews(view: View?) {
        StatusBarUtil.enterImmersive(activity)
        StatusBarUtil.addStatusBarPadding(activity, vLiveRoomTopLayout)

        chatAdapter = LiveChatAdapter()
        vLiveRoomChatList.layoutManager = ScrollSpeedLinearLayoutManger(context)
        vLiveRoomChatList.adapter = chatAdapter

        upMicAdapter = UpingMicListNewAdapter()
        // Six columns, so seat positions wrap every six items; for example, seat index 7 sits in
        // the second row, second column.
        vLiveRoomUpMicListView.layoutManager = GridLayoutManager(activity, 6)
        val itemAnimator = vLiveRoomUpMicListView.itemAnimator as DefaultItemAnimator
        // Turning off change animations stops the default cross-fade each time a seat item is
        // updated in place, for example by the volume levels pushed through showSpreakerEffect.
        itemAnimator.supportsChangeAnimations = false
        vLiveRoomUpMicListView.adapter = upMicAdapter

        initParkingLot()
        initTexts()
        initListeners()

        // The helper is given the root, the input container and the chat list. It is switched on
        // and off by onClick and onHiddenChanged and released in onDestroy.
        keyboardHelper = KeyboardHelper(vLiveRoomRootLayout, vLiveRoomInputContainer, vLiveRoomChatList)
        // propQueueAdapter is a field built with the fragment, so it already exists here.
        // showPropsReward later fills it through expandReceivers.
        vLiveRoomPropTip.setAdapter(propQueueAdapter)
    }

    /**
     * Binds the drawer controller to the presenter and the drawer views. showVehicleInfo is passed
     * as a function reference so that the controller's vehicle taps come back through this
     * fragment, which then hands them back to the controller with the current activity.
     */
    private fun initParkingLot() {
        activity?.let {
            parkingLotHelper = ParkingLotDrawerController()
            parkingLotHelper?.bind(it, presenter, vLiveRoomDrawerLayout, vLiveRoomDrawerRight, vLiveRoomParkingLotNode,
                ::showVehicleInfo)
        }
    }

    private fun initTexts() {
        // LogPickHelper names tag views for event logging. Other views get their names in
        // showFromModel, and the mic button is renamed on each mic status change.
        LogPickHelper.setViewName(vLiveRoomBottomRewardBtn, "倾听-直播间-赏")
        LogPickHelper.setViewName(vLiveRoomTopClose, "倾听-直播间-×按钮")
    }

    private fun initListeners() {
        vLiveRoomTopSaoLeiing.setSaoleiEndCallBack(SaoLeiEndCallback)

        // Every view listed here sends its clicks to onClick, which tells them apart by identity
        // comparison.
        setClickListeners(vLiveRoomAdView, vLiveRoomBottomMessageBtn, vLiveRoomBottomCompositePaiMai, vLiveRoomBottomPrivateMsgBtn, vLiveRoomBottomMoreBtn,
                vLiveRoomBottomRewardBtn, vLiveRoomBottomSuperBtn, vLiveRoomTopClose, vLiveRoomNewsMsg, vLiveRoomBottomGameBtn, vLiveRoomInputSend,
                vLiveRoomInitiateCompanyInfo, vLiveRoomInitiateCompanyContainer, vLiveRoomTopAvatar, vLiveRoomTopAttention, vLiveRoomBgDefault, vLiveRoomTopRewardRank, vLiveRoomTopRoomIntro, vLiveRoomRootLayout)

        LogPickHelper.registerViews(vLiveRoomRootLayout, vLiveRoomBgDefault, vLiveRoomNewsMsg)
        //点击聊天消息的头像、内容
        chatAdapter.setOnItemChildClickListener { _, view, position ->
            val chatModel = chatAdapter.getChatItem(position) as ChatModel?
            if (chatModel != null && chatModel.message != null) {
                // A tap on an avatar opens a user card, unless the message has no remote extension
                // or its extension carries the isStopInteraction key.
                if (view.id == R.id.accompany_item_live_chat_user_head) {
                    val ext = chatModel.message.remoteExtension ?: return@setOnItemChildClickListener
                    if (ext.containsKey("isStopInteraction")) {
                        return@setOnItemChildClickListener
                    }
                    // If the extension has no userId entry, Kotlin's Any?.toString() turns the
                    // null into the text "null", and that text is what reaches showUserInfo.
                    dialogHelper?.showUserInfo(ext["userId"].toString())
                    hideKeyboard()
                } else if (view.id == R.id.accompany_item_live_chat_content_container) {
                    // Hosts (as presenter.isHost reports) are turned away before the extension is
                    // read, so they never reach the companion dialog.
                    if (presenter.isHost()) {
                        showToast("房主或主持不能参与连线哦~")
                        return@setOnItemChildClickListener
                    }
                    val remoteExtension = chatModel.message.remoteExtension
                    if (remoteExtension != null && remoteExtension.containsKey("acc_company_link_id")) {
                        // The link id taken from the message becomes the type argument of
                        // presenter.showCompanionInfoDialog. Messages without that key only show
                        // the "ended" toast.
                        showCompanionInfo(remoteExtension["acc_company_link_id"] as Int)
                    } else {
                        showToast("陪聊连线已结束")
                    }
                } else if (view.id == com.velviria.feelsowarm.listen_component.R.id.accompany_item_live_chat_content) {
                    // A tap on the message text hands the message's remote extension to
                    // ActionDispatcher, which resolves the action with the current activity.
                    onChatItemClick(chatModel)
                }
            }
        }
        //点击聊天消息区域，收起键盘
        chatAdapter.setOnItemClickListener { _, _, _ -> hideKeyboard() }
        //长按聊天消息，填充@xxx
        chatAdapter.setOnItemChildLongClickListener { _, _, position ->
            val chatModel = chatAdapter.getChatItem(position) as ChatModel?
            val map = chatModel?.message?.remoteExtension

            // A long press adds an @mention of the sender to the input box. For example, with the
            // text "hi" and the sender "Amy", the box becomes "hi@Amy " and the keyboard is
            // focused.
            try {
                // as? String gives null for a missing or non-string name, and the empty check
                // below treats both as nothing to insert.
                val userName = map?.get("userName") as? String
                if (userName.isNullOrEmpty()) {
                    return@setOnItemChildLongClickListener false
                }
                var text = vLiveRoomInputContent.text.toString()
                // A name that is already mentioned is not added twice, and false leaves the long
                // press unconsumed.
                if (text.contains("@" + userName)) {
                    return@setOnItemChildLongClickListener false
                }
                text = "$text@$userName "
                vLiveRoomInputContent.setText(text)
                focusInputBox()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // true consumes the long press, and this includes the case where the try block caught
            // and logged an exception.
            return@setOnItemChildLongClickListener true
        }
        vLiveRoomChatList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling stops at the bottom (the list cannot scroll down any further),
                // the unread counter resets and the badge hides. The views are null-checked
                // because the listener can outlive the layout.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && vLiveRoomChatList != null) {
                    if (!vLiveRoomChatList.canScrollVertically(1) && vLiveRoomNewsMsg != null) {
                        newsCount = 0
                        vLiveRoomNewsMsg.visibility = View.GONE
                    }
                }
            }
        })

        //点击上麦列表
        upMicAdapter.setOnItemClickListener(IOnItemClickListener { itemView, type, _, position ->
            when (type) {
                // Seat item type 0 opens the seat menu, anchored to the fragment view and the
                // tapped item view.
                0 -> {
                    dialogHelper?.showUpingMicMenu(this@LiveRoomFragment.view, itemView, position)
                    hideKeyboard()
                }
                1 -> {
                    hideKeyboard()
                    // Item type 1: a non-host already seated is told so. A manager goes straight
                    // to requesting the seat, and everyone else goes through the composite mic
                    // button.
                    if (!presenter.isHost() && presenter.micManager.isOnMic()) {
                        showToast("你已在麦位上")
                    } else if (presenter.isManager()) {
                        val model = presenter.getCurrentLiveModel()
                        // When the mic manager is idle, any outstanding request for the room id (0
                        // if no model) is cancelled first, then the refresh-and-take-seat request
                        // goes out with the roomId.
                        if (presenter.micManager.isIdle()) {
                            presenter.forceCancelRequestMic(model?.id ?: 0)
                        }
                        presenter.requestUpdateUpMicAndUp(model?.roomId)
                    } else {
                        // performClick sends the tap through onClick, so the leaving, network,
                        // loaded and link-mic checks there also apply to audience seat requests.
                        vLiveRoomBottomCompositePaiMai.performClick()
                    }
                }
            }
        })

        vLiveRoomPkContainer.setActionListener(View.OnClickListener { v ->
            when (v.id) {
                // The start button begins the local PK countdown before it tells the presenter, so
                // the countdown starts without waiting on the signal.
                R.id.vIvPkStartBtn -> {
                    vLiveRoomPkContainer.startPk()
                    presenter.sendStartPkSignal()
                }
                R.id.vTvPkOverBtn -> {
                    dialogHelper?.showLinkMicEndConfirm()
                }
                else -> {
                }
            }
        })

        vLiveRoomPkContainer.setOnPkStateChangeListener(pkStateListener)
        // A tap on either PK avatar calls the same presenter method, openTargetLiveRoom.
        vLiveRoomPkContainer.setOnPkContainerClickListener(object : LiveRoomPkContainer.OnPkContainerClickListener {
            override fun clickHomeAvatar() {
                presenter.openTargetLiveRoom()
            }

            override fun clickGuestAvatar() {
                presenter.openTargetLiveRoom()
            }
        })
    }


    /**
     * Called from loadSuccess. Until then danmuHelper is null, and showNotice drops the notices it
     * receives.
     */
    private fun initDanmu() {
        danmuHelper = DanmuHelper(vLiveRoomNoticeBarContainer, vLiveRoomNoticeBarContainerDanmu, vLiveRoomNoticeBarArrow)
        danmuHelper?.setOnDanmuClickListener(DanmuHelper.OnDanmuClickListener { danmu ->
            try {
                // A missing or non-string KEY_TYPE or KEY_ID, or an id that does not parse,
                // throws. The catch below logs it and nothing opens.
                val type = danmu["KEY_TYPE"] as String
                val id = Integer.parseInt(danmu["KEY_ID"] as String)
                val isLive = "live" == type
                // 点击公告跳转房间，上麦中不允许跳转
                if (!presenter.isHost() && !presenter.micManager.isOnMic()) {
                    // Only users who are neither the host nor seated may jump. A live notice for
                    // the room already open only shows a toast.
                    if (isLive && id == presenter.getCurrentLiveModel()?.id) {
                        showToast("当前已在该房间中")
                        return@OnDanmuClickListener
                    }
                    if (isLive) {
                        // KEY_PAY_ROOM equal to 1 sends the jump through the paid-room check. Any
                        // other value opens the live or replay page directly.
                        if (Integer.parseInt(danmu["KEY_PAY_ROOM"] as String) == 1) {
                            openPayingRoom(id)
                        } else {
                            ServiceRouter.getService(ListenService::class.java).displayLiveOrReplayPage(id, true)
                        }
                    } else {
                        // Any type other than "live" is treated as a friends room and opened by
                        // id.
                        ServiceRouter.getService(FriendsService::class.java).openFriendsRoomActivity(id)
                    }
                } else {
                    showToast("上麦时不要乱跑喔")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Builds a LivePayingPresenter whose view callbacks open the room once it is paid for. An
     * earlier purchase (onLiveHasPaid) goes down the same path as a fresh payment. The local
     * presenter shadows the fragment's presenter inside this block.
     */
    private fun openPayingRoom(id: Int) {
        activity?.let {
            val presenter = LivePayingPresenter(object : LivePayingProtocol.View<ILiveBean> {
                override fun onLiveHasPaid(liveBean: ILiveBean) {
                    onLivePayingSuccess(liveBean)
                }

                override fun onLivePayingSuccess(liveBean: ILiveBean) {
                    // The payment result can arrive after the fragment has detached, so the room
                    // is only opened while an activity is still attached.
                    if (activity == null) {
                        return
                    }
                    ServiceRouter.getService(ListenService::class.java).displayLiveOrReplayPage(id, true)
                }

                override fun onLivePayingFailure(errMsg: String) {
                    //支付失败，不做操作
                }
            }, it)
            // checkHasPaid starts the flow, and one of the three callbacks above reports its
            // outcome.
            presenter.checkHasPaid(PayRoomModel(id))
        }

    }

    override fun initData() {
        // With no arguments the room id is null and an error dialog opens. A bundle without the
        // "data" key gives -1, which still goes ahead and is sent as "-1".
        val isFromMaster = arguments?.getBoolean("isFromMaster") ?: false
        val roomId: Int? = arguments?.getInt("data", -1)
        if (roomId == null) {
            showErrorDialog("该房间不存在")
        } else {
            // Must be created before showLoading on the next line. showLoading goes through
            // dialogHelper and would do nothing while it is null.
            dialogHelper = LiveRoomDialogController(presenter, this)
            showLoading("")
            presenter.initLiveRoom(isFromMaster, roomId.toString())
        }
    }

    private fun liveService(): LiveService {
        return ServiceRouter.getService(LiveService::class.java)
    }

    /**
     * Called by the presenter once the room detail is loaded. It expects initData to have created
     * dialogHelper, because the message handler built here holds it.
     */
    override fun showDetail(model: LiveModel?) {
        ServiceRouter.getService(ListenService::class.java).setRoomLifecycleInterceptor(this)
        // The RTM handler is created here. The EventBus handlers that forward to it, and the
        // online-number getters, do nothing or return 0 before this point.
        roomOnlineCounter = LiveRoomRtmMsgHandle(presenter, this, dialogHelper)

        val isHost = presenter.isHost()//是否是房主
        model?.let {
            // The super-admin flag comes from the current user and is written into the model, and
            // the super entry button then depends on it.
            model.isSuper = SuperAdminUtils.isSuperAdmin(presenter.getCurrentUserInfo())
            LiveGuardPanel.loadGuardImage(vLiveRoomBgDefault, vLiveRoomBgGj, model.bgImgUrl)
            showFromModel(isHost, model)
            model.prop?.apply {
                // The prop timer runs from the model's remaining time, converted to Long, and
                // shows its icon on the top prop view.
                PropTimerHelperV2.instance.showPropWithUrl(vLiveRoomTopProp, remain_time.toLong(), icon_url)
            }
            if (model.isSuper) {
                // 超管入口
                vLiveRoomBottomSuperBtn.visibility = View.VISIBLE
            }

            if (!isHost) {
                // Love-bubble touch handling is installed only for non-hosts. A host gets no touch
                // listener on vLiveRoomTouch.
                loveTouchListener = LoveTouchListener(vLiveRoomLoveContainer, null, model)
                vLiveRoomTouch.setOnTouchListener(loveTouchListener)
            }
        }

        rewardAnimator = RewardSvgaView(vLiveRoomRewardAnimatorView)

        presenter.startTime()
        TrafficPromptHelper.showIfNeeded()
    }

    /**
     * Paints the header from the model, installs the mic status handler and sets up role-dependent
     * buttons. It ends by closing the loading dialog opened in initData.
     */
    @SuppressLint("SetTextI18n")
    private fun showFromModel(isHost: Boolean, model: LiveModel?) {
        // Game style 1 is applied only on the first call, and only if a saved "game_text" is
        // present. firstLoad is cleared either way, so later calls skip it.
        if (firstLoad && !TextUtils.isEmpty(SpUtils.getString("game_text"))) {
            saoLeiAction.setGameStyle(1)
        }
        firstLoad = false

        if (isHost) {
            // Only when both avatar and user name are empty does the host's own profile (avatar,
            // name, signature) fill the model. If just one is empty, nothing is filled.
            if (TextUtils.isEmpty(model?.avatar ?: "") && TextUtils.isEmpty(model?.userName ?: "")) {
                val userInfo = presenter.getCurrentUserInfo()
                if (userInfo != null) {
                    model?.avatar = userInfo.avatar
                    model?.userName = userInfo.userName
                    model?.signature = userInfo.signature
                }
            }
        }
        model?.let {
            vLiveRoomTopAvatar.setAvatarCrownUrl(it.avatar, it.crownDay, it.headWearUrl)
            vLiveRoomTopUserName.text = it.userName
            vLiveRoomTopUserDescribe.text = it.signature
            // The online timer label restarts at zero. showSurvivalTime updates it afterwards.
            vLiveRoomTopOnlineTime.text = "00:00:00"
        }
        // A new guard panel is built on every call, replacing any earlier one, and it takes the
        // host flag captured on entry.
        guardPopupHelper = LiveGuardPanel(vLiveRoomRootLayout, model, this, isHost)
        LogPickHelper.setViewName(vLiveRoomTopRewardRank, "倾听-直播间-排行榜")
        LogPickHelper.setViewName(vLiveRoomTopAttention, "倾听-直播间-关注")
        LogPickHelper.setViewName(vLiveRoomTopRoomIntro, "倾听-直播间-房间介绍")

        // The single status listener, which onDestroyView clears by registering null. The isHost
        // value captured here decides the mute badge, while the checks further down call
        // presenter.isHost() again each time.
        presenter.micManager.registerOnStatusChangeListener(object : OnStatusChangeListener {
            override fun onNewStatusChange(previousStatus: MicStatus, currentStatus: MicStatus) {
                // The button background and its log name change only when the new status has an
                // icon. Otherwise both keep their previous values.
                currentStatus.icon?.let {
                    vLiveRoomBottomCompositePaiMai.setBackgroundResource(it)
                }
                currentStatus.icon?.let {
                    LogPickHelper.setViewName(vLiveRoomBottomCompositePaiMai, currentStatus.event)
                }

                LogUtil.debug("[onNewStatusChange] previousStatus:$previousStatus currentStatus:$currentStatus!")

                // For the host, the mute badge shows whenever the mic is not open, and the
                // speaking ring drops to 0 so no stale volume is left showing.
                if (isHost) {
                    vLiveRoomTopAvatarMute.visibility = if (presenter.micManager.isOpenMic()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    if (!presenter.micManager.isOpenMic()) {
                        vLiveRoomTopAvatar.setSpeakerProgress(0)
                    }
                }

                // Transitions: from Queue to Open, a non-host is made a room guest, "已上麦" is
                // announced, and changeRole(true) is called. From Mute to Open, the mic is only
                // unmuted, with no announcement and no role change.
                if (currentStatus is OpenMicState) {
                    if (!presenter.isHost()) {
                        ImMessageManager.getInstance().getImHelper()?.setRoomGuest(true)
                        if (previousStatus !is MuteState) {
                            ImMessageManager.getInstance().sendSystemMessage("${presenter.getCurrentUserInfo()?.user_name}已上麦", "#FF7186")
                        }
                    }
                    if (previousStatus is MuteState) {
                        ServiceRouter.getService(LiveService::class.java).muteMic(false)
                    } else {
                        ServiceRouter.getService(LiveService::class.java).changeRole(true)
                    }
                } else if (currentStatus is MuteState) {
                    // Entering Mute only mutes the mic and leaves the role unchanged. Entering
                    // Queue clears the guest flag for non-hosts and calls changeRole(false).
                    ServiceRouter.getService(LiveService::class.java).muteMic(true)
                } else if (currentStatus is QueueState) {
                    if (!presenter.isHost()) {
                        ImMessageManager.getInstance().getImHelper()?.setRoomGuest(false)
                    }
                    ServiceRouter.getService(LiveService::class.java).changeRole(false)
                }
            }
        })

        // The more button shows for the host or a manager. changeUiToNormal and
        // changeUiToLiveManager toggle it later.
        vLiveRoomBottomMoreBtn.visibility = if (isHost || (model?.is_manager != null && model.is_manager)) View.VISIBLE else View.GONE
        // Runs after the listener above is registered, so any status change it triggers goes
        // through that handler.
        initTalkViewStatus()
        dismissLoading()
    }

    /**
     * While loading, the back button both closes the dialog and leaves the room, so a stuck load
     * can be abandoned.
     */
    override fun showLoading(loadingMsg: String) {
        dialogHelper?.showLoadingWithBackCallBack(activity, loadingMsg, BaseCallBack<Boolean> {
            dismissLoading()
            presenter.leaveLiveRoom()
        })
    }

    override fun dismissLoading() {
        dialogHelper?.dismissLoading()
    }

    /**
     * The host starts with an open mic and no reward button. Managers and ordinary listeners both
     * start in the queue with the reward button showing; only their log lines differ.
     */
    private fun initTalkViewStatus() {
        if (presenter.isHost()) {
            LogUtil.debug("[initTalkViewStatusForUiOnly] isMaster!")
            vLiveRoomBottomRewardBtn.visibility = View.GONE
            presenter.micManager.switchToOpenMic()
        } else if (presenter.isManager()) {
            LogUtil.debug("[initTalkViewStatusForUiOnly] isManager!")
            vLiveRoomBottomRewardBtn.visibility = View.VISIBLE
            presenter.micManager.switchToQueue()
        } else {
            LogUtil.debug("[initTalkViewStatusForUiOnly] normal!")
            vLiveRoomBottomRewardBtn.visibility = View.VISIBLE
            presenter.micManager.switchToQueue()
        }
    }

    override fun showUpMicList(data: List<UpingMicModel.UpingMicListBean>) {
        upMicAdapter.setMicList(data)
    }


    /**
     * Skipped while leaving or after the banner view is gone. A missing or empty list makes the
     * banner INVISIBLE, which keeps its layout space.
     */
    override fun showAdIcon(bannerModel: AdvertisementBannerModel?) {
        if (!presenter.isLeaving() && vLiveAdvBanner != null) {
            if (bannerModel?.live == null || bannerModel.live.isEmpty()) {
                vLiveAdvBanner.visibility = View.INVISIBLE
                return
            } else {
                vLiveAdvBanner.visibility = View.VISIBLE
            }
            // indicatorList is replaced, then filled with indicators at indices 0 to n-1, one per
            // banner URL.
            indicatorList = ArrayList<ImageView>()
            val listBannerUrl = ArrayList<String>()
            val list = bannerModel?.live
            // The !! cannot fail here, because the null and empty case returned earlier.
            for (i in 0 until bannerModel?.live?.size!!) {
                val data = bannerModel.live[i]
                listBannerUrl.add(data.url)
            }
            for (i in listBannerUrl.indices) {
                addAdIndicator(i)
            }
            // Banners rotate every 15000 ms, that is every 15 seconds.
            vLiveAdvBanner.setDelayTime(15000)
            vLiveAdvBanner.setImages(listBannerUrl)
            vLiveAdvBanner.setImageLoader(object : ImageLoaderInterface<ImageView> {
                override fun createImageView(context: Context): ImageView {
                    val imageView = ImageView(context)
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    return imageView
                }

                override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                    ImageLoadUtils.load(imageView, path)
                }
            })

            vLiveAdvBanner.setOnBannerListener(object : OnBannerListener {
                override fun OnBannerClick(position: Int) {
                    val service = Router.getInstance().getService(MainService::class.java.simpleName) as MainService
                    // A click uses the system_type, link and obj_id of the banner at the same
                    // position. A null system_type becomes the text "null".
                    service.operateIMMessage(activity, list?.get(position)?.system_type.toString(), list?.get(position)?.link, list?.get(position)?.obj_id)
                    PageLoadTracker.onEvent("V115_Live_Advertising_click")
                    // After the click is handled, a tracking event is logged and the click is
                    // reported with the banner id.
                    presenter.requestAdvClick("live", bannerModel.live[position].id)
                }
            })
            vLiveAdvBanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // The page position indexes indicatorList directly. For example, with three
                // banners and page 1 selected, indicator 1 gets the select drawable and indicators
                // 0 and 2 get the unselect drawable.
                override fun onPageSelected(position: Int) {
                    for (i in indicatorList.indices) {
                        if (i == position) {
                            indicatorList[i].setBackgroundResource(R.drawable.advertisement_select)
                        } else {
                            indicatorList[i].setBackgroundResource(R.drawable.advertisement_unselect)
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })
            vLiveAdvBanner.start()
        }
    }

    private var indicatorList: MutableList<ImageView> = ArrayList()

    /**
     * The indicator size is in dp, converted with rounding. At a density of 2.75, the width is
     * 6×2.75+0.5 = 17 px and the height is 3×2.75+0.5 = 8.75, truncated to 8 px.
     */
    private fun addAdIndicator(index: Int) {
        val indicator = ImageView(activity)
        val width = (6f * context.resources.displayMetrics.density + 0.5f).toInt()
        val height = (3f * context.resources.displayMetrics.density + 0.5f).toInt()
        val layoutParam = LinearLayout.LayoutParams(width, height)
        // The margins and padding are raw pixels and are not scaled by density.
        layoutParam.leftMargin = 3
        layoutParam.rightMargin = 3
        indicator.scaleType = ImageView.ScaleType.FIT_XY
        indicator.layoutParams = layoutParam
        indicator.setPadding(3, 3, 3, 3)
        // add(index, …) needs index ≤ size. The caller passes 0, 1, 2 … in order after resetting
        // the list, which meets that.
        indicatorList.add(index, indicator)
        vLiveAdvBannerIndicator.addView(indicatorList[index])
        // Only the first indicator starts as selected, which matches the banner opening on page 0.
        if (index == 0) {
            indicatorList[index].setBackgroundResource(R.drawable.advertisement_select)
        } else {
            indicatorList[index].setBackgroundResource(R.drawable.advertisement_unselect)
        }
    }

    override fun showSurvivalTime(time: String?) {
        // Null time shows as empty text, and the safe call lets a late timer tick arrive after the
        // view is gone.
        vLiveRoomTopOnlineTime?.text = time ?: ""
    }

    override fun updateHostMute(muted: Boolean) {
        vLiveRoomTopAvatarMute.visibility = if (muted) View.VISIBLE else View.GONE
        // When muted, the host's speaking ring is also reset to 0.
        if (muted) {
            vLiveRoomTopAvatar.setSpeakerProgress(0)
        }
    }

    override fun showOrHideMessageRed(isShow: Boolean) {
        vLiveRoomBottomPrivateMsgRedIcon.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showOrHidePaiMaiRed(isShow: Boolean) {
        // The queue badge is only ever changed for the host or a manager. For others this call
        // does nothing.
        if (presenter.isHostOrManager() && vLiveRoomBottomCompositePaiMaiNumber != null) {
            vLiveRoomBottomCompositePaiMaiNumber.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    override fun guardUnSeal() {
        guardPopupHelper?.removeTipView()
    }

    override fun setInitiateCompanyIconVisible(visible: Boolean) {
        if (vLiveRoomInitiateCompanyContainer != null) {
            vLiveRoomInitiateCompanyContainer.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun showAttentionStatus(isFollow: Boolean) {
        vLiveRoomTopAttention.visibility = if (isFollow) View.GONE else View.VISIBLE
    }

    /**
     * Demotes the UI: the IM helper gets role value 2 (4 in changeUiToLiveManager), the model's
     * is_manager is cleared, and the companion icons are refreshed for the new role.
     */
    override fun changeUiToNormal() {
        val helper = ImMessageManager.getInstance().getImHelper()
        helper?.setRole(2)
        presenter.getCurrentLiveModel()?.is_manager = false
        vLiveRoomBottomMoreBtn.visibility = View.GONE
        updateCompanyRelevantIcon()
    }

    override fun changeUiToLiveManager() {
        val helper = ImMessageManager.getInstance().getImHelper()
        helper?.setRole(4)
        presenter.getCurrentLiveModel()?.is_manager = true
        updateCompanyRelevantIcon()
        vLiveRoomBottomMoreBtn.visibility = View.VISIBLE
    }

    /**
     * Runs once the room is joined. It turns the audio service on, shows the notification for this
     * room (theme defaults to ""), creates the danmu helper and starts the recent-contact
     * observer, which onDestroyView stops.
     */
    override fun loadSuccess() {
        AudioService.setEnabled(context, true)
        val model = presenter.getCurrentLiveModel()
        if (model != null) {
            ServiceRouter.getService(ListenService::class.java).showForgetNotify(context, model.id,
                model.theme ?: "", model.isTypeLive, "live")
        }
        NewsShowHelper.obtain(context, vLiveRoomBottomMoreBtn.id)
        initDanmu()
        // The configured link-mic text holds literal backslash-n sequences. For example, "A\\nB"
        // becomes two lines, "A" and "B".
        vLiveRoomInitiateCompanyText.text = liveService().linkMicWord.replace("\\n", "\n")
        ImageLoadUtils.load(vLiveRoomInitiateCompanyIcon, liveService().linkMicIcon)
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentContactObserver, true)
    }

    /**
     * dismissLoading is wrapped in try so that a failure there cannot stop the alert. Nothing
     * shows once the presenter reports finished, and the alert's button leaves the room.
     */
    override fun showErrorDialog(msg: String) {
        try {
            dismissLoading()
        } catch (e: Exception) {
            LogUtil.debug("[KAI BUG] dismissLoading ERROR!")
        }
        if (presenter.isFinished()) return
        dialogHelper?.showAlert(msg, IOnButtonClickListener { _, _ ->
            presenter.leaveLiveRoom()
        })
    }

    /**
     * Only state 3 is acted on, and pkEnd is requested only while the container still reports a
     * running PK. Every other state is ignored.
     */
    private val pkStateListener = object : LiveRoomPkContainer.OnPkStateChangeListener {
        override fun stateChange(state: Int) {
            when (state) {
                3 -> {
                    if (vLiveRoomPkContainer != null && vLiveRoomPkContainer.isPkRunning()) {
                        presenter.pkEnd()
                    }
                }
            }
        }
    }

    /**
     * Game bar styles used in this fragment: 2 on a start message, 0 on end or abort, and 1 on
     * first load when a saved game text exists.
     */
    private val saoLeiAction = object : IGameSaoLeiAction {
        override fun setGameStyle(style: Int) {
            vLiveRoomTopSaoLeiing.setStyle(style)
        }

        override fun showGameResult(info: Map<String, Any>?) {
            GameAnimHelper.showGameText(context, info)
        }
    }

    /**
     * Effects aimed at the host's wf_id play on the top avatar. Any other wfId is passed to the
     * seat adapter, which finds the matching seat.
     */
    private val gameActionCallback = IGameAction { wfId, icon, giftCount, giftId ->
        if (wfId == presenter.getCurrentLiveModel()?.wf_id) {
            GameAnimHelper.getInstance().playSvgaWithRes(icon, giftCount, giftId, vLiveRoomTopAvatarSvga)
        } else {
            upMicAdapter.playSvga(wfId, icon, giftCount, giftId)
        }
    }

    fun getGameAction(): IGameAction {
        return gameActionCallback
    }

    /**
     * false hides the info view. true shows it only if a model is supplied, so true with null
     * leaves the visibility unchanged. The avatar is replaced only by a non-empty value.
     */
    override fun setDialingIconVisible(visible: Boolean, chatRoomModel: SimpleChatRoomModel?) {
        LogUtil.debug("setDialingIconVisible , 多人厅按钮 ，visible: $visible")
        if (!presenter.isLeaving() && vLiveRoomInitiateCompanyInfo != null) {
            if (!visible) {
                vLiveRoomInitiateCompanyInfo.visibility = View.GONE
            } else if (chatRoomModel != null) {
                vLiveRoomInitiateCompanyInfo.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(chatRoomModel.avatar)) {
                    vLiveRoomInitiateCompanyInfo.setAvatar(chatRoomModel.avatar)
                }
            }
        }
    }

    override fun showNewUserAwardDialog(coin: Int) {
        // Returns quietly if no model or no dialog helper exists. The callback opens the reward
        // dialog a second time with a null callback, so the chain stops after two dialogs.
        val currentLiveModel = presenter.getCurrentLiveModel() ?: return
        val helper = dialogHelper ?: return
        helper.showRewardDialog(currentLiveModel.userName ?: "", currentLiveModel.userId ?: "", currentLiveModel.avatar
            ?: "", true, BaseCallBack<Boolean> {
            val liveModel = presenter.getCurrentLiveModel() ?: return@BaseCallBack
            val dialog = dialogHelper ?: return@BaseCallBack
            dialog.showRewardDialog(liveModel.userName ?: "", liveModel.userId ?: "", liveModel.avatar ?: "", true, null)
        })
    }

    override fun showCompanionInfoDialog() {
        presenter.showCompanionInfoDialog(activity, 0)
    }

    override fun goInitiateCompanyActivity() {
        val service = Router.getInstance().getService(AccompanyService::class.java.simpleName) as AccompanyService
        // The room id from the arguments (-1 if absent) is passed as both string parameters. When
        // a result with a "chatRoom" extra comes back under request code 1000, onActivityResult
        // handles it.
        service.openInitiateCompanyActivity(this, "live", arguments?.getInt("data", -1)?.toString(), arguments?.getInt("data", -1)?.toString())
    }

    override fun notifyAllHasNewCompanionRequest(chatRoomMode: ChatRoomModel) {
        // The avatar falls back to "" when no user is loaded. It reaches the channel message
        // through a Ref.ObjectRef box, and the IM notice as a plain string.
        val avatar = ServiceRouter.getService(UserService::class.java).getUserInfo()?.avatar ?: ""
        // The request is sent three times: as channel message 1009, as an IM request notice, and
        // as an IM initiate message with the room id and service introduction.
        presenter.sendChannelMsg(1009, ChatRoomMessageCallback(chatRoomMode, Ref.ObjectRef<String?>().apply { element = avatar }))
        ImMessageManager.getInstance().sendCompanyRequestNotice(chatRoomMode, avatar)
        ImMessageManager.getInstance().sendCompanyInitiate(chatRoomMode.id, chatRoomMode.serve_introduction)
    }

    override fun notifyRefreshRelevantIcon(chatRoom: SimpleChatRoomModel) {
        presenter.refreshRelevantIcon(chatRoom)
    }

    private fun showCompanionInfo(type: Int) {
        presenter.showCompanionInfoDialog(activity, type)
    }

    override fun setRelevantIconToIdle() {
        presenter.refreshRelevantIconToIdle()
    }

    override fun showSpreakerEffect(isHost: Boolean, curAccId: String?, px: Int) {
        // The host's volume drives the top avatar ring. Anyone else is looked up in the seat grid
        // by account id.
        if (isHost) {
            vLiveRoomTopAvatar.setSpeakerProgress(px)
        } else {
            upMicAdapter.setVolumeLevel(curAccId, px)
        }
    }

    override fun showNotice(noticeModel: BaseAllChannelNoticeModel?) {
        // Null notices are ignored, and so is any notice that arrives before loadSuccess has
        // created danmuHelper.
        if (noticeModel != null) {
            danmuHelper?.enqueue(noticeModel)
        }
    }

    override fun showCloseByHostOrManagerToast() {
        dialogHelper?.showOperateFailedTip()
    }

    /**
     * Returns true when the check blocks the click, meaning offline, after showing a snackbar. A
     * null view is never blocked.
     */
    private fun checkNetwork(view: View?): Boolean {
        if (view != null) {
            if (!com.androidstudy.networkmanager.internal.NetworkUtil.isConnected(view.context)) {
                SnackbarUtils.make(view, "你的网络出小差了，检查下网络设置喔~", 3).show()
                return true
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        // Gates run in order: leaving shows a toast; offline by NetworkUtil returns silently;
        // offline by the second check shows a snackbar; the close button works before loading;
        // everything else needs a loaded room.
        if (presenter.isLeaving()) {
            showToast("正在退出直播间")
            return
        }
        if (!NetworkUtil.isAvailable()) {

        } else if (checkNetwork(v)) {

        } else if (v == vLiveRoomTopClose) {
            // Close is let through before the room finishes loading, so the user can still leave a
            // load that never completes.
            handleBackPress()

        } else {
            if (!presenter.isLoaded()) {
                showToast("房间加载中，请稍后。")
            } else {
                val model = presenter.getCurrentLiveModel()
                if (v == vLiveRoomTopAvatar) {
                    dialogHelper?.showUserInfo(model?.userId ?: "")
                    hideKeyboard()
                } else if (v == vLiveRoomTopRoomIntro) {
                    dialogHelper?.showNewRoomIntroduction(activity)
                    hideKeyboard()
                } else if (v == vLiveRoomTopRewardRank) {
                    dialogHelper?.showContributionList(activity, model)
                    hideKeyboard()
                } else if (v == vLiveRoomTopGuardLayout) {
                    guardPopupHelper?.onClick()
                    hideKeyboard()
                } else if (v == vLiveRoomTopAttention) {
                    presenter.attentionHost(presenter.getCurrentLiveModel()?.userId ?: "")
                    hideKeyboard()
                } else if (v == vLiveRoomBottomMessageBtn) {
                    focusInputBox()
                } else if (v == vLiveRoomBottomSuperBtn) {
                    dialogHelper?.showSuperManagerDialog(activity)
                } else if (v == vLiveRoomBottomRewardBtn) {
                    // The reward button opens the dialog with a null callback, unlike
                    // openRewardDialog, which passes an empty one.
                    dialogHelper?.showRewardDialog(model?.userName ?: "", model?.userId ?: "", model?.avatar ?: "", true, null)
                    showUserGuard(model)
                } else if (v == vLiveRoomBottomCompositePaiMai) {
                    // A non-host cannot use the composite mic button while link mic is active. The
                    // host can.
                    if (presenter.isLinkMicIng() && !presenter.isHost()) {
                        showToast("连麦模式中，不可进行该操作")
                    } else {
                        dialogHelper?.showPaiMaiDialog()
                    }
                } else if (v == vLiveRoomBottomPrivateMsgBtn) {
                    val service = ServiceRouter.getService(MsgCenterService::class.java)
                    service.openPrivateMessageDialogFragment(activity)
                } else if (v == vLiveRoomBottomMoreBtn) {
                    // The keyboard helper is disabled before the menu opens. In this file it is
                    // switched back on only by onHiddenChanged(false).
                    keyboardHelper?.setEnabled(false)
                    showMoreMenu()
                } else if (v == vLiveRoomBottomGameBtn) {
                    keyboardHelper?.setEnabled(false)
                    dialogHelper?.showGameOperateDialog(this, saoLeiAction)
                } else if (v == vLiveRoomInitiateCompanyContainer) {
                    goInitiateCompanyActivity()
                } else if (v == vLiveRoomInitiateCompanyInfo) {
                    showCompanionInfoDialog()
                } else if (v == vLiveRoomInputSend) {
                    sendTextMessage()
                } else if (v == vLiveRoomNewsMsg) {
                    // An empty chat list is not scrolled, but the counter still resets to 0.
                    if (chatAdapter.itemCount > 0) {
                        vLiveRoomChatList.smoothScrollToPosition(chatAdapter.itemCount - 1)
                        vLiveRoomNewsMsg.visibility = View.GONE
                    }
                    newsCount = 0
                } else if (v == vLiveRoomAdView) {
                    openAdvertisement()
                } else if (v == vLiveRoomBgDefault) {
                    hideKeyboard()
                }

            }
        }
    }


    private fun showUserGuard(model: LiveModel?) {
        model?.guard?.isSealed()
    }


    private fun showMoreMenu() {
        // Host is checked before manager, so a host who is also flagged as a manager is passed as
        // 0.
        var role = -1//1是管理员,0是房主,其他是访客
        if (presenter.isHost()) {
            role = 0
        } else if (presenter.isManager()) {
            role = 1
        }
        dialogHelper?.showMoreOperateDialog(this, role, saoLeiAction)
    }

    private fun openAdvertisement() {
        // A host cannot open the advertisement. A null advertisement also returns without
        // tracking.
        if (presenter.isHost()) {
            showToast("您正在直播中，不能点击")
            return
        }
        val data = AdvertisementHelper.getLiveAdvertisement() ?: return
        val service = ServiceRouter.getService(MainService::class.java)
        service.operateIMMessage(activity, data.type, data.link, data.objId)
        PageLoadTracker.onEvent("V100_Firstchargediscount_button_click")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Enter and Back are consumed only on ACTION_DOWN. Every other key goes to the base
        // fragment.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.action == KeyEvent.ACTION_DOWN) {
            sendTextMessage()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            handleBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A hidden (minimized) fragment returns false so the back press is not consumed here. When
     * visible it always returns true, whether it shows a toast, a confirm or a dialog.
     */
    override fun handleBackPress(): Boolean {
        if (isHidden) {
            return false
        }
        if (presenter.isLeaving()) {
            showToast("正在退出直播间")
        } else {
            if (presenter.isHost()) {
                // A host cannot leave during a PK. During link mic the host must confirm ending it
                // first, and otherwise gets the leave dialog.
                if (presenter.isPking()) {
                    showToast("正在连麦PK中，不能退出房间哦")
                    return true
                } else if (presenter.isLinkMicIng()) {
                    dialogHelper?.showLinkMicEndConfirm()
                    return true
                } else {
                    dialogHelper?.showLeaveRoomDialog(activity ?: return true)
                }
            } else {
                // Non-hosts get the exit-or-minimize dialog from showExitDialog.
                showExitDialog()
            }
            return true
        }
        return true
    }

    private var audioFocusState = -1//1-获得，2-失去，其他表示刚进页面未起作用
    private val propQueueAdapter = PropQueueAdapter()
    private var firstLoad = true
    private fun focusInputBox() {
        keyboardHelper?.bindEditText(vLiveRoomInputContent)
    }

    /**
     * The input is cleared and the keyboard hidden only when sendText accepts the trimmed text.
     * Rejected text stays in the box.
     */
    private fun sendTextMessage() {
        val trim = vLiveRoomInputContent.text.toString().trim()
        if (ImMessageManager.getInstance().sendText(trim, true)) {
            vLiveRoomInputContent.setText("")
            KeyboardHelper.hideKeyboard(vLiveRoomInputContent)
            vLiveRoomInputContainer.visibility = View.INVISIBLE
        }
    }

    /**
     * A guard name update is sent twice: as channel message 29 carrying the model, and as an IM
     * guard-name notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateGuardNameEvent(model: UpdateGuardNameModel) {
        presenter.sendChannelMsg(29, GuardNameMessageCallback(model))
        ImMessageManager.getInstance().sendGuardNameUpdate(model)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onRtmMscEvent(messageModel: MessageModel) {
        roomOnlineCounter?.handleMessage(messageModel)
    }

    /**
     * The new background URL is written into the current model before it is drawn, so later reads
     * of bgImgUrl see it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFromCallBack(messageModel: LiveMasterChangeBjModel) {
        val liveModel = presenter.getCurrentLiveModel()
        if (liveModel != null) {
            liveModel.bgImgUrl = messageModel.url
        }
        LiveGuardPanel.loadGuardImage(vLiveRoomBgDefault, vLiveRoomBgGj, messageModel.url)
    }

    /**
     * POSTING delivers on the poster's thread. The presenter's model is updated first, then the
     * change goes out as channel message 20 and as an IM notice.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventLiveModel(liveModel: LiveModel) {
        presenter.updateLiveModel(liveModel)

        presenter.sendChannelMsg(20, LiveModelMessageCallback(liveModel))
        ImMessageManager.getInstance().sendLiveModelChanged(liveModel)

    }

    /**
     * Any join timeout turns into the leave-only error dialog from showErrorDialog.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventJoinTimeOut(rtmTimeOutModel: NotifyRtmTimeOutModel) {
        showErrorDialog("加入房间失败,请退出房间重新进入")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLogin(userInfo: UserInfo?) {
        presenter.setUserInfo(userInfo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAudioFoucsChange(focusStatus: AudioService.FocusStatus) {
        if (presenter.micManager.isOnMic()) {
            // Reacts only while the user holds a mic seat. Losing focus (status 2) while the mic
            // is open records the loss and patches the seat to "close".
            if (focusStatus.getStatus() == 2 && presenter.micManager.isOpenMic()) {
                audioFocusState = focusStatus.getStatus()
                // The seat owner is identified by the current user id ("" if none), and the same
                // third argument "1" is used for closing and reopening.
                presenter.patchUpMicStatus(presenter.getCurrentUserInfo()?.id ?: "", "close", "1")
                LogUtil.info("test", "onEventAudioFoucsChange changeMicStatus: false")
            } else if (focusStatus.getStatus() == 1
                && presenter.micManager.isMuted() && audioFocusState == 2) {
                // The mic reopens only if the earlier loss was recorded (audioFocusState 2) and
                // the mic is still muted, so a mute with no focus loss is left alone. The marker
                // then resets to -1.
                LogUtil.info("test", "onEventAudioFoucsChange changeMicStatus: true")
                presenter.patchUpMicStatus(presenter.getCurrentUserInfo()?.id ?: "", "open", "1")
                audioFocusState = -1
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateGuard(model: GuardUpGradeActionModel) {
        val liveModel = presenter.getCurrentLiveModel()
        if (liveModel != null) {
            // Guard upgrades for other rooms are ignored. A match goes out as channel message 28.
            if (model.liveId == liveModel.id) {
                presenter.sendChannelMsg(28, GuardGradeMessageCallback(liveModel, this@LiveRoomFragment, model))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessageAction(messageAction: EventMessage) {
        roomOnlineCounter?.handleEventBus(messageAction)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAccompanyAction(model: AccompanyActionEvent) {
        roomOnlineCounter?.handleAccompanyAction(model)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventSendAllChannel(model: BaseAllChannelNoticeModel) {
        val data = presenter.getCurrentLiveModel()
        // The pay flag is stamped onto the notice before it is sent: 1 for a paid room, 0
        // otherwise or with no model. It then goes out as all-channel message 9000 and as an IM
        // notice.
        model.is_pay_room = (if ((data != null) && data.isPay) 1 else 0)
        presenter.sendAllChannelMsg(9000, NoticeMessageCallback(model))
        ImMessageManager.getInstance().sendAllChannelNotice(model)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPropMessageAction(model: PropMessageEvent) {
        // Only prop events with action 10045 are turned into a reward send.
        if (model.getAction() == 10045) {
            presenter.sendPropsReward(model)
        }
    }

    /**
     * Fetches the count on io and updates the badge on the main thread: hidden for 0 or less,
     * shown otherwise. Called from onResume and when the fragment is shown again. The subscription
     * is not kept.
     */
    @SuppressLint("CheckResult")
    fun fetchUnreadMessageCount() {
        val service = ServiceRouter.getService(MsgCenterService::class.java)
        service.fetchPureContactMsgUnreadCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .subscribe(Consumer<Int> { unreadCount ->
                LogUtil.debug("fetchPureContactMsgUnreadCount in rx onNext ~ , unreadCount: $unreadCount")
                if (vLiveRoomBottomPrivateMsgRedIcon != null) {
                    vLiveRoomBottomPrivateMsgRedIcon.visibility = if (unreadCount <= 0) View.GONE else View.VISIBLE
                }
            }, Consumer<Throwable> { it.printStackTrace() })
    }

    private fun updateCompanyRelevantIcon() {
        val isAdmin = presenter.isHost()
        LogUtil.debug("refreshCompanyRelevantIcon isAdmin: $isAdmin")
        // With no model the room id is sent as the text "null", the same fallback getParams uses.
        presenter.initCompanyChatPresenter(isAdmin, presenter.getCurrentLiveModel()?.id?.toString() ?: "null", "live")
        presenter.refreshRelevantIcon()
    }

    private fun onChatItemClick(chatModel: ChatModel) {
        ActionDispatcher.dispatchAction(activity, chatModel.message?.remoteExtension)
    }

    private fun showExitDialog() {
        val liveModel = presenter.getCurrentLiveModel()
        // The model is captured when the dialog opens. The cancel callback leaves the room, and
        // the ok callback minimizes.
        AccompanyCloseTipsDialog(context)
            .setButtonTexts("倾听-直播间-×按钮-退出", "倾听-直播间-×按钮-最小化")
            .setTexts("是否退出房间？", "退出", "最小化")
            .setCancelCallback(BaseCallBack<Boolean> {
                // Errors while leaving are logged and reported through
                // MainService.postCatchedException rather than thrown out of the dialog callback.
                try {
                    presenter.leaveLiveRoom()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ServiceRouter.getService(MainService::class.java).postCatchedException("直播间点退出报错", e)
                }
            })
            .setOkCallback(BaseCallBack<Boolean> {
                // Without float-window permission nothing happens here. The fragment stays
                // visible.
                if (!FloatWindowManager.getInstance().checkPermission(BaseApplication.getApplication().getCurrentActivity())) {
                    return@BaseCallBack
                }
                val messageAction = EventMessage()
                // The room id fills both id slots (0 if absent), and the signature defaults to "".
                // The model travels in an EventMessage with code 10031.
                val model = PlayInBackModel(liveModel?.id ?: 0, liveModel?.userName, liveModel?.imageUrl,
                    liveModel?.theme, liveModel?.signature ?: "", liveModel?.type, liveModel?.id ?: 0)
                messageAction.setData(model)
                messageAction.setCode(10031)
                EventBusUtils.post(messageAction)
                // The fragment is hidden and not removed, so the room keeps running.
                // onHiddenChanged restores the status bar and screen flags.
                FragmentHelper.hideFragment(this@LiveRoomFragment)//隐藏fragment,而不是退出

                if (activity != null) {
                    StatusBarUtil.restoreStatusBar(activity, true)
                }
            }).show()
    }

    override fun showCloseLiveDialog() {
        dialogHelper?.showSuperLeaveDialog(activity)
    }

    //--------------------------主持相关操作

    override fun toHostClosePage() {
        // The model given to the close page has extend.listenedNum replaced by the counter's
        // popularity when a counter exists. This changes the presenter's own model object as well.
        val bundle = Bundle()
        val model = presenter.getCurrentLiveModel()
        var extendX: LiveModel.ExtendBean? = null
        if (model != null) {
            extendX = model.extend
        }
        if (extendX != null) {
            // For example, listenedNum 50 with popularity 80 becomes 80. With no counter, it stays
            // 50.
            extendX.listenedNum = roomOnlineCounter?.popularity ?: extendX.listenedNum
        }
        model?.extend = extendX
        bundle.putSerializable("data", model)
        RouteHelper.startFragment(activity, CloseLiveFragment::class.java, bundle)
        // This fragment is removed after CloseLiveFragment starts, which is why the host never
        // returns to the room.
        FragmentHelper.removeFragment(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding turns off the keyboard helper, restores the status bar and drops the screen-on
        // flag. Showing reverses each of these and refreshes the unread badge.
        keyboardHelper?.setEnabled(!hidden)
        if (hidden) {
            activity?.let {
                StatusBarUtil.restoreStatusBar(it, true)
                it.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }

        } else {
            activity?.let {
                StatusBarUtil.enterImmersive(it)
                it.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            fetchUnreadMessageCount()
        }
        NewsShowHelper.getInstance().setDisabled(hidden)
    }

    override fun onResume() {
        super.onResume()
        // onResume and onPause toggle NewsShowHelper and the danmu redraw as a pair.
        NewsShowHelper.getInstance().setDisabled(false)
        fetchUnreadMessageCount()
        danmuHelper?.resumeRedraw()
    }

    override fun onPause() {
        super.onPause()
        NewsShowHelper.getInstance().setDisabled(true)
        danmuHelper?.pauseRedraw()
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Releases the animator, dialogs, danmu and keyboard, and finishes the guard timer. It
        // then turns the audio service off, stops LiveRoomService and clears the image cache.
        rewardAnimator?.release()
        dismissLoading()
        danmuHelper?.cancelAnimator()
        keyboardHelper?.release()
        // Clearing these fields makes late presenter or EventBus callbacks that use safe calls do
        // nothing.
        roomOnlineCounter = null
        dialogHelper = null
        guardPopupHelper?.hideTimer?.onFinish()
        AudioService.setEnabled(BaseApplication.mApplication, false)
        LiveRoomService.stopLiveService(BaseApplication.mApplication)
        FileUtils.clearImageCache(BaseApplication.mApplication)
        EventBusUtils.unregister(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 188 with RESULT_OK sends each picked image path as its own IM image message.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK && data != null) {
            val paths = PictureSelector.extractPaths(data)
            for (path in paths) {
                ImMessageManager.getInstance().sendImage(path)
            }
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            LogUtil.debug("requestCode == 1000 && resultCode == Activity.RESULT_OK")
            // A returned ChatRoomModel is broadcast through notifyAllHasNewCompanionRequest. A
            // missing or different extra is ignored.
            val serializableExtra = data?.getSerializableExtra("chatRoom")
            val chatRoomMode = serializableExtra as? ChatRoomModel
            chatRoomMode?.let { notifyAllHasNewCompanionRequest(it) }
        }
    }

    /**
     * Final step of leaving: restores the status bar, destroys NewsShowHelper, posts code event
     * 10008 and resets the prop timer. Then it removes the fragment, or for a host opens the close
     * page.
     */
    override fun finishLeave() {
        StatusBarUtil.restoreStatusBar(activity, true)
        NewsShowHelper.destroy()
        EventBusUtils.postCodeEvent(10008)
        PropTimerHelperV2.instance.reset()
        if (!presenter.isHost()) {
            FragmentHelper.removeFragment(this)
        } else {
            toHostClosePage()//房主则跳结束页
        }
    }

    /**
     * Any non-empty recent-contact update shows the red dot. Only fetchUnreadMessageCount can hide
     * it.
     */
    private val recentContactObserver = Observer<List<RecentContact>> { messages ->
        if (messages.isNotEmpty() && vLiveRoomBottomPrivateMsgRedIcon != null) {
            LogUtil.debug("你有新的消息，请主要查收！")
            vLiveRoomBottomPrivateMsgRedIcon.visibility = View.VISIBLE
        }
    }

    /**
     * A new callback object is built on each call.
     */
    override fun getImMessageCallback(): ImHelper.MessageCallback {
        return object : ImHelper.MessageCallback {
            override fun enterCallBack(success: Boolean) {
            }

            override fun handleAction(action: String?, map: Map<String, Any>?) {
                when (action) {
                    "acc_game" -> {
                        // Mine-game messages switch the game bar style, and only the end message
                        // also shows its result. Other game types play their animation through
                        // gameActionCallback.
                        val gameType = map?.get("game_type")
                        if ("game_saolei_start" == gameType) {
                            saoLeiAction.setGameStyle(2)
                        } else if ("game_saolei_end" == gameType) {
                            saoLeiAction.setGameStyle(0)
                            saoLeiAction.showGameResult(map)
                        } else if ("game_saolei_abort" == gameType) {
                            saoLeiAction.setGameStyle(0)
                        } else {
                            GameAnimHelper.showGameAnimation(getGameAction(), map)
                        }
                    }
                    "upgrade_grade", "upgrade_level" -> {
                        // 等级升级，更新当前用户的财富等级
                        presenter.getCurrentUserInfo()?.let { info ->
                            info.label?.wealthGrade = map?.get("wealth_grade").toString()
                            // wealth_grade is converted with toString, so a missing value is
                            // stored as "null" before the user info is saved.
                            ServiceRouter.getService(UserService::class.java).updateUserInfo(context, info)
                        }
                    }
                    "good_vehicle_own", "good_vehicle_passenger" -> {
                        // Vehicle messages reach the parking-lot controller only when a map is
                        // present.
                        map?.let { parkingLotHelper?.handleAction(action, it) }
                    }
                    "stride_mic_status",
                    "battle_info" -> {
                        // Link-mic status and battle info both go to the presenter as raw action
                        // and map.
                        presenter.receiveLinMicPk(action, map)
                    }
                }
            }

            /**
             * The first batch replaces the empty list without scrolling. Later batches append and
             * smooth-scroll to the last item.
             */
            override fun handleHistoryMessage(chatModels: List<ChatModel>?) {
                if (chatModels != null) {
                    if (chatAdapter.itemCount == 0) {
                        chatAdapter.setChatList(chatModels)
                    } else {
                        chatAdapter.appendChats(chatModels)
                        vLiveRoomChatList.smoothScrollToPosition(chatAdapter.itemCount - 1)//滑到底部
                    }
                }

            }

            /**
             * Ignored once leaving or after the views are gone. Messages are always appended, but
             * scrolling depends on who sent them and where the user is reading.
             */
            @SuppressLint("SetTextI18n")
            override fun handleMessage(chatModel: ChatModel?) {
                // Your own message clears the badge and jumps to the bottom. Someone else's
                // message, while the user is scrolled up, adds to the badge: after three such
                // messages it reads "3条新消息". At the bottom it auto-scrolls instead.
                if (chatModel != null && vLiveRoomChatList != null && vLiveRoomNewsMsg != null && !presenter.isLeaving()) {
                    chatAdapter.appendChat(chatModel)
                    if (chatModel.isSelf) {
                        if (vLiveRoomNewsMsg.visibility == View.VISIBLE) {
                            newsCount = 0
                            vLiveRoomNewsMsg.visibility = View.GONE
                        }
                        if (chatAdapter.itemCount > 0) {
                            // scrollToPosition jumps without animation, unlike the smooth scroll
                            // used for history and the badge tap.
                            vLiveRoomChatList.scrollToPosition(chatAdapter.itemCount - 1)
                        }
                    } else {
                        if (vLiveRoomChatList != null && vLiveRoomChatList.canScrollVertically(1)) {
                            newsCount++
                            vLiveRoomNewsMsg.text = newsCount.toString() + "条新消息"
                            vLiveRoomNewsMsg.visibility = View.VISIBLE
                        } else if (chatAdapter.itemCount > 0) {
                            vLiveRoomChatList.scrollToPosition(chatAdapter.itemCount - 1)
                        }
                    }
                    // The floating news view looks up a seat's avatar view through the adapter, so
                    // it can point at the sender's seat.
                    NewsShowHelper.show(vLiveRoomRootLayout, chatModel.message, NewsShowHelper.Callback<String, View> {
                        upMicAdapter.getAvatarView(it)
                    })
                }
            }
        }
    }

    private fun hideKeyboard() {
        KeyboardHelper.hideKeyboard(activity)
    }

    override fun showLoadingWithoutListener(msg: String) {
        dialogHelper?.showLoading(activity, msg)
    }


    /**
     * 打赏
     */
    override fun openRewardDialog() {
        // Opens the reward dialog with an empty callback, then calls showUserGuard on the same
        // model.
        val liveModel = presenter.getCurrentLiveModel()
        dialogHelper?.showRewardDialog(liveModel?.userName ?: "", liveModel?.userId
            ?: "", liveModel?.avatar ?: "", true, BaseCallBack<Boolean> { })
        showUserGuard(liveModel)
    }


    /**
     * Set replaces the drawer's list, while add appends to it. Both do nothing when no controller
     * was bound.
     */
    override fun setParkingLotData(parkingLotModel: ParkingLotModel) {
        parkingLotHelper?.setParkingLotData(parkingLotModel)
    }

    override fun addParkingLotData(parkingLotModel: ParkingLotModel) {
        parkingLotHelper?.appendParkingLotData(parkingLotModel)
    }

    override fun showVehicleInfo(info: Vehicle) {
        activity?.let { parkingLotHelper?.showVehicleInfo(it, info) }
    }

    override fun checkInMicList(wfId: String?): Boolean {
        return upMicAdapter.hasWfId(wfId)
    }

    override fun isMicListFull(): Boolean {
        return upMicAdapter.isFull()
    }


    //---------------------------连麦

    override fun getCompanyChatConnectingView(): CompanyChatConnectingProtocol.View {
        return this
    }


    override fun isCloseByHostOrManager(): Boolean {
        // Answers from the seat adapter, using this user's wf id.
        return upMicAdapter.canOperate(presenter.getWfIdString())
    }


    override fun getMicList(): List<UpingMicModel.UpingMicListBean>? {
        return upMicAdapter.getMicList()
    }

    override fun updateTopGuardGrade(guard: Guard?) {
        guard?.run {
            // The top badge updates only for a positive own grade. A null guard or grade 0 leaves
            // it unchanged.
            if (guard.selfGrade > 0) {
                vLiveRoomGuardOpening.setGuard(guard.selfGrade, "守", guard.selfGuardName)
            }
        }
    }

    override fun setOnlineNumber(number: String) {
        vLiveRoomTopOnlineNumber.text = number
    }

    override fun getMaxOnlineNumber(): Int {
        // Returns 0 before showDetail and after onDestroy, when no counter exists.
        return roomOnlineCounter?.maxOnlineNum ?: 0
    }

    /**
     * Listeners are detached and the IM room is exited (chatroom id or "") before
     * super.onDestroyView. The NIM observer is stopped with false.
     */
    override fun onDestroyView() {
        vLiveRoomPkContainer?.removeOnPkStateChangeListener(pkStateListener)
        presenter.micManager.registerOnStatusChangeListener(null)
        ImMessageManager.getInstance().exitRoom(presenter.getCurrentLiveModel()?.chatroomId ?: "")
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentContactObserver, false)
        super.onDestroyView()
        LogUtil.debug("[LiveRoomFragment] onDestroyView")
        EventBusUtils.unregister(this)
    }

    override fun launchCompanyActivity(conversationId: String) {
        LogUtil.debug("[LiveRoomFragment] launchCompanyActivity , conversationId: $conversationId")
        ServiceRouter.getService(AccompanyService::class.java).startOrder(activity, conversationId)
    }

    override fun compereNotLeave(objUserId: String, parkId: String) {
        presenter.passengerExitVehicle("live", objUserId, parkId)
    }

    /**
     * The callback is stored and leaving starts at once. This fragment itself never invokes the
     * callback.
     */
    override fun startInterceptor(callResult: BaseCallBack<Boolean>) {
        interceptorCallback = callResult
        presenter.leaveLiveRoom()
    }

    /**
     * Always returns four entries: "live", the room id or "null", the chatroom id or "", and the
     * host user id or "".
     */
    override fun getParams(): Array<String> {
        val liveModel = presenter.getCurrentLiveModel()
        return arrayOf("live", liveModel?.id?.toString() ?: "null", liveModel?.chatroomId
            ?: "", liveModel?.userId ?: "")
    }


    override fun hasCustomAnimation(): Boolean {
        return true
    }


    override fun openAccompanyInvitationDialog(order: AccompanyOrderModel.ConversationBean?) {
        // Opens in "receive" mode with the caller's name, conversation id, avatar and wf id. A
        // null order shows nothing.
        val activity = activity ?: return
        var dialog: AccompanyInvitationDialog? = null
        order?.let {
            dialog = AccompanyInvitationDialog.newInstance("receive",
                order.user_name, order.conversation_id, order.avatar, order.wf_id)
        }
        dialog?.show(activity.supportFragmentManager, "AccompanyInvitationDialog")
    }

    override fun openAccompanyInvitationBusyDialog(id: String, name: String) {
        // Uses the fragment's fragmentManager, whereas the invitation dialogs use the activity's
        // supportFragmentManager.
        AccompanyInvitationBusyDialog.newInstance(id, name).show(fragmentManager, "AccompanyInvitationBusyDialog")
    }

    override fun openAccompanyInvitationDialog(mAccompanyActionModel: AccompanyActionModel?) {
        val activity = activity ?: return
        var dialog: AccompanyInvitationDialog? = null
        mAccompanyActionModel?.let {
            // "invitation" mode takes the teacher's name, avatar and wf id from the action model.
            dialog = AccompanyInvitationDialog.newInstance("invitation",
                it.teacher_user_name, it.conversation_id, it.teacher_avatar, it.teacher_wf_id)
        }
        dialog?.show(activity.supportFragmentManager, "AccompanyInvitationDialog")
    }

    override fun showPkContainer(linkMicDetailModel: RoomLinkMicDetailModel.DataBean?) {
        if (vLiveRoomPkContainer != null) {
            // Entering PK hides the seat grid with INVISIBLE, which keeps its space.
            // hidePkContainer shows it again.
            vLiveRoomUpMicListView.visibility = View.INVISIBLE
            linkMicDetailModel?.let {
                // When this room started the link, the direction is START; otherwise it is END.
                val direction = if (it.from_live_info?.wf_id == presenter.getCurrentLiveModel()?.wf_id)
                    Gravity.START else Gravity.END
                vLiveRoomPkContainer.setPkUsers(it.from_live_info?.avatar ?: "",
                    it.from_live_info?.user_name ?: "", it.to_live_info?.avatar
                    ?: "", it.to_live_info?.user_name ?: "", direction)
            }

            // Role 2 is passed for the host and role 1 for everyone else.
            val role = if (presenter.isHost()) 2 else 1
            vLiveRoomPkContainer.setRole(role)

            linkMicDetailModel?.battle?.let {
                // With battle data, the countdown starts from surplus_duration, and
                // PkBattleRunnable is posted to run 120 ms later.
                vLiveRoomPkContainer.startPkWithDuration(it.surplus_duration)
                vLiveRoomPkContainer.postDelayed(PkBattleRunnable(it, this@LiveRoomFragment), 120)
            }
            // A non-host with an open mic is moved to the mute state when PK starts.
            if (role == 1 && presenter.micManager.isOpenMic()) {
                // 非房主切换为禁麦状态
                presenter.micManager.switchToMute()
            }
        }
    }

    override fun hidePkContainer() {
        if (vLiveRoomPkContainer != null) {
            vLiveRoomUpMicListView.visibility = View.VISIBLE
            vLiveRoomPkContainer.visibility = View.GONE
            vLiveRoomPkContainer.resetToIdle()
        }
        // The toast is shown even when the container view is already gone.
        showToasts("连麦已结束")
    }

    override fun showPkCountDownTime() {
        vLiveRoomPkContainer.startPk()
    }

    override fun showEndAnimator() {
        vLiveRoomPkContainer?.finishPk()
    }

    override fun updateScore(homeScore: Long, guestScore: Long) {
        vLiveRoomPkContainer?.setPkValues(homeScore, guestScore)
    }

    override fun updateTotalDuration(totalDuration: Int) {
        vLiveRoomPkContainer?.setPkDuration(totalDuration)
    }

    /**
     * Builds the fly targets: the top prop view if the host is a receiver, then each seated
     * receiver. For example, receivers [A, C] on seats [A, B, C] give positions [0, 2] with their
     * wf ids.
     */
    override fun showPropsReward(model: PropMessageEvent) {
        val targetViews = ArrayList<ImageView>()
        val targetPos = ArrayList<Int>()
        val targetWfIds = ArrayList<String>()
        // The event data must be a RewardPropMsgModel; the cast assumes it.
        val propMessageModel = model.getData() as RewardPropMsgModel
        val userIds = propMessageModel.giftReceiver_userId
        propMessageModel.receiver_name
        val list = upMicAdapter.getMicList()
        val liveModel = presenter.getCurrentLiveModel()
        if (liveModel != null && userIds.contains((liveModel.userId))) {
            targetViews.add(vLiveRoomTopProp)
        }
        for (i in list.indices) {
            if (userIds.contains(list[i].user_id)) {
                targetViews.add(upMicAdapter.getPropView(list[i].wf_id))
                targetPos.add(i)
                targetWfIds.add(list[i].wf_id)
            }
        }
        val params = FlyAnimationParams(vLivePropStartView, targetPos, targetWfIds,
            propMessageModel.giftUrl, targetViews, vLiveRoomRootLayout)
        // When the flight finishes, an empty or null wfId in the result shows the prop on the
        // host's top view. Otherwise it shows on that seat's prop view.
        ServiceRouter.getService(UserService::class.java).sendPropsGift(context, params, BaseCallBack<PropsCallBackModel> { callBackModel ->
            if (callBackModel != null) {
                if (callBackModel.wfId == null || callBackModel.wfId.isEmpty()) {
                    PropTimerHelperV2.instance.showRewardProp(vLiveRoomTopProp, propMessageModel)
                } else {
                    PropTimerHelperV2.instance.showRewardProp(upMicAdapter
                        .getPropView(callBackModel.wfId ?: ""), propMessageModel)
                }
            }
        })
        // The prop queue tip is expanded straight away, without waiting for the animation
        // callback.
        propQueueAdapter.expandReceivers(propMessageModel)
    }

    override fun usesBaseLayout(): Boolean {
        return false
    }

    override fun addAccompanyPublicScreenMessage() {
    }

    override fun showAccompanyInitiateIcon(url: String) {
    }
}
