/*
 * Runs one live-audio room screen. It starts or loads a room, joins the room's channels, and keeps
 * the current user's mic, manager, follow and decoration state in step with the server. It also
 * tears all of this down when the user leaves. initLiveRoom must run first: it fills liveId,
 * liveModel and isHost, which many other methods read, and it sets loaded only after the channel
 * join succeeds. Requests go through LiveApi on the io scheduler, with results delivered on the
 * main thread. Room events go out as JSON through LiveService, while PK, parking-lot and
 * companion-chat work is passed to helper presenters.
 */
package com.velviria.feelsowarm.listen.live

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.bean.StateResult
import com.velviria.feelsowarm.base.bean.UpingMicModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.callback.IOnItemClickListener
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.core.api.RemoteApi
import com.velviria.feelsowarm.base.core.utils.StatisticsUtil
import com.velviria.feelsowarm.base.event.EventMessage
import com.velviria.feelsowarm.base.event.prop.PropMessageEvent
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.http.HttpBaseModel
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.network.RxThrowable
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.base.util.PermissionRequester
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.base.util.SuperAdminUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.util.UsedTimeUtils
import com.velviria.feelsowarm.database.entity.user.MineDecorateInfoModel
import com.velviria.feelsowarm.database.entity.user.UserInfo
import com.velviria.feelsowarm.listen.R
import com.velviria.feelsowarm.listen.conversation.LiveApi
import com.velviria.feelsowarm.listen_component.LiveChannelManager
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderMsgModel
import com.velviria.feelsowarm.listen_component.bean.AdvertisementBannerModel
import com.velviria.feelsowarm.listen_component.bean.DecorateUserJoinInfo
import com.velviria.feelsowarm.listen_component.bean.LiveUserInfo
import com.velviria.feelsowarm.listen_component.bean.MessageModel
import com.velviria.feelsowarm.listen_component.bean.RowWheatModel
import com.velviria.feelsowarm.listen_component.bean.SimpleChatRoomModel
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import com.velviria.feelsowarm.listen_component.dialog.PlayInBackFloatManager
import com.velviria.feelsowarm.listen_component.presenter.CompanyChatPresenter
import com.velviria.feelsowarm.listen_component.presenter.LiveRoomParkPresenter
import com.velviria.feelsowarm.listen_component.presenter.LiveRoomParkProtocol
import com.velviria.feelsowarm.listen_component.presenter.LiveRoomPkPresenter
import com.velviria.feelsowarm.listen_component.presenter.LiveRoomPkProtocol
import com.velviria.feelsowarm.listen_component.util.DecorateMapHelper
import com.velviria.feelsowarm.listen_component.util.ImMessageManager
import com.velviria.feelsowarm.listen_component.util.ListenMicController
import com.velviria.feelsowarm.listen_component.util.RoomCrashReporter
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager
import com.velviria.feelsowarm.service.accompany.AccompanyService
import com.velviria.feelsowarm.service.live.LiveService
import com.velviria.feelsowarm.service.user.UserService
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import oms.mmc.util.LogUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * context and disposables, used throughout, come from BasePresenterImpl. The PK and parking-lot
 * presenters are created only after a successful load. The companion-chat presenter is created
 * lazily on first use.
 */
class LiveRoomPresenter(view: LiveRoomIProtocol.View) : BasePresenterImpl<LiveRoomIProtocol.View>(view), LiveRoomIProtocol.Presenter {

    //直播间 id 与直播间对象
    private var liveId: String? = null
    /**
     * Set only when the fetched detail has isTypeLive, so it stays null for foreshow or ended
     * rooms. A null value here makes leaveRoomInternal finish at once without any server cleanup.
     */
    private var liveModel: LiveModel? = null

    //用户的装扮信息
    private var decorateInfo: MineDecorateInfoModel? = null

    //主播
    private var isHost = false
    private val liveRoomRepository = LiveApi(context)
    /**
     * Read once at construction and replaced only through setUserInfo. When it is null, the wf_id
     * strings used as sender ids become "".
     */
    private var userInfo: UserInfo? = ServiceRouter.getService(UserService::class.java).getUserInfo(context)
    //麦控制：开麦、闭麦、排麦等状态处理。
    var micManager: ListenMicController = ListenMicController()
        /**
         * Callers may read the mic controller and ask its state, but only this presenter can
         * replace it.
         */
        private set

    // 语伴连线
    private val mCompanyChatConnectingPresenter by lazy { CompanyChatPresenter(view, context as Activity) }

    /**
     * Gates clickPkBtn. It is set as the very last step of a successful initLiveRoom and is never
     * cleared in this class.
     */
    private var loaded: Boolean = false//房间信息是否加载成功。

    /**
     * Both stay null until initLiveRoom's onNext runs. Until then, the delegating methods below do
     * nothing or return defaults.
     */
    private var pkPresenter: LiveRoomPkProtocol.Presenter? = null
    private var parkPresenter: LiveRoomParkProtocol.Presenter? = null

    //加入直播间失败
    private var loadFailed: Boolean = false
    //是否正准备离开直播间（finishLeave() 之前）
    private var mLeaving: Boolean = false

    //直播时长计时
    private val statisticsUtil: StatisticsUtil = StatisticsUtil()
        .setOnCountDownTimeChangeListener(object : StatisticsUtil.OnCountDownTimeChangeListener {
            // Ticks are ignored once leaving has started, so the view is not touched during exit.
            // For the host, a non-zero multiple of 1800 re-sends the announcement tips, and a
            // non-zero multiple of 600 uploads the peak online count. At time 1800 both fire; at
            // 600 and 1200 only the upload fires; at time 0 neither fires.
            override fun updateTime(timeStr: String, time: Long, mode: Int) {
                if (!isLeaving()) {
                    view.showSurvivalTime(timeStr)
                    if (isHost()) {
                        if (time != 0L && time % (30 * 60) == 0L) {
                            ImMessageManager.getInstance().sendTips(liveModel?.announcement
                                    ?: "", liveModel?.theme ?: "")
                        }
                        if (time != 0L && time % (10 * 60) == 0L) {
                            sendUploadHighestOnlineNumber()
                        }
                    }
                }
            }

            override fun onFinish() {
            }
        })

    //创建直播
    private fun createLiveRoom(roomId: String?): Observable<Boolean> {
        // A failed start is swallowed: onErrorResumeNext emits true, so initLiveRoom still goes on
        // to fetch the room detail. A null roomId is sent as "".
        return liveRoomRepository.startLive(roomId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { LogUtil.d("[LiveRoomPresenter] createLiveRoom doOnSubscribe!") }
            .onErrorResumeNext(ObservableSource<Boolean> { it.onNext(true) })
    }

    /**
     * When coming from the start-live screen, the room is started first and liveId is set only
     * once that emits. Otherwise liveId is set at once and the detail is fetched directly.
     */
    override fun initLiveRoom(isFromStartLive: Boolean, roomId: String?) {

        val rxLoadData = if (isFromStartLive) {
            createLiveRoom(roomId).flatMap {
                liveId = roomId
                fetchRoomDetail(roomId ?: "")
            }
        } else {
            liveId = roomId
            fetchRoomDetail(roomId ?: "")
        }

        //频道出错时弹出错误提示
        LiveChannelManager.setErrorCallback(context, Consumer<String> { errorMsg -> view.showErrorDialog(errorMsg) })

        UsedTimeUtils.printUsed("live_enter", "initLiveRoom init loadDetail")
        //数据加载
        val rxLoadDataObserver = rxLoadData.doOnNext { model ->
            if (!model.isTypeLive) {
                //如果不是"type": "live"，返回
                return@doOnNext
            }
            // Stored before the host check and showDetail. Models of any other type return early
            // above and are turned into an error in the flatMap below.
            liveModel = model

            //当前用户与主播 id 都不为空时，判断是否为主播
            if (!(TextUtils.isEmpty(userInfo?.id ?: "") || TextUtils.isEmpty(liveModel?.userId ?: ""))) {
                // The ids are compared only when both are non-empty; otherwise isHost keeps its
                // current value, false on a fresh presenter. Example: user id "12" and host userId
                // "12" make this user the host, while an empty host userId leaves isHost false.
                isHost = (userInfo?.id ?: "") == (liveModel?.userId ?: "")
            }

            view.showDetail(liveModel)
            LogUtil.d("[LiveRoomPresenter] 其他杂项初始化开始。。。")

            UsedTimeUtils.printUsed("live_enter", "initLiveRoom showDetail")

            //初始化语伴
            initCompanyChatPresenter(isHost(), liveModel?.id.toString(), "live")
        }.flatMap { model ->
            //直播间类型不为直播
            if (!model.isTypeLive) {
                // Only "foreshow" gets the not-started text. Any other non-live type gets the
                // ended text, which is the one message onError below shows verbatim outside test
                // mode.
                val tip: String = if (model.type == "foreshow") "该直播尚未开始" else "该直播已结束"
                return@flatMap Observable.error<Any>(Throwable(tip))
            }
            // Only live rooms reach the channel join. It uses the role from getRole() and the
            // view's IM callback, and its emission is what drives onNext below.
            LiveChannelManager.joinChannel(
                isHost(),
                model.roomId ?: "",
                model.chatroomId ?: "",
                getRole(),
                userInfo,
                "live", view.getImMessageCallback())
        }.share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] mainObservable doOnSubscribe!")
                // The subscription is added to the shared disposables, so the container that owns
                // the other requests also owns the room load.
                disposables.add(disposable)
            }

        rxLoadDataObserver.subscribe(object : ResultObserver<Any>() {
            // Runs once the channel join emits. The order matters: the history pull, sendGreen and
            // tips go out first, then the view is told of success. The PK and park presenters are
            // created before initPkState or requestUpMicList use them. loaded is set last, so
            // clickPkBtn stays blocked until all of this has run.
            override fun onNext(result: Any) {
                UsedTimeUtils.printUsed("live_enter", "initLiveRoom finishInitSDK")
                LogUtil.d("[LiveRoomPresenter] mainObservable onNext!")
                ImMessageManager.getInstance().pullMessageHistory()

                ImMessageManager.getInstance().sendGreen()

                liveModel?.let { ImMessageManager.getInstance().sendTips(it.announcement, it.theme) }

                // For the host a "<wf_id>_living" flag is stored; for example, wf_id 123 gives the
                // key "123_living". reset() removes the same key.
                if (isHost()) {
                    //标记正在直播，reset 中移除
                    SpUtils.putBoolean(userInfo?.wf_id.toString() + "_living", true)
                }
                view.loadSuccess()

                //刷新语伴相关图标
                refreshRelevantIcon()

                loadAdBanner()

                // The decoration result arrives on a later main-thread turn. By then parkPresenter
                // below has been assigned, so enterParkingLot in that callback reaches the park
                // presenter.
                loadDecorateInfo()//检查用户的装扮信息

                pkPresenter = LiveRoomPkPresenter(context, liveModel, disposables, view, this@LiveRoomPresenter)

                //初始化游乐场
                liveModel?.let {
                    parkPresenter = LiveRoomParkPresenter(it.type, it.id.toString(), disposables, view)
                    parkPresenter?.setIsCompere(isHost())

                    //已有连麦则初始化 pk 状态，否则拉取上麦列表
                    if (it.micId > 0) {
                        // A positive micId means a link mic already exists, so the PK state is
                        // restored instead of fetching the up-mic list. Otherwise
                        // requestUpMicList(true) also syncs this user's own mic state from the
                        // server list.
                        pkPresenter?.initPkState(it.micId)
                    } else {
                        requestUpMicList(true)
                    }
                }

                showNewUserAwardDialog(roomId)
                loadAttentionStatus()
                UsedTimeUtils.printUsed("live_enter", "initLiveRoom loadSuccess")
                loaded = true
            }

            // Any failure along the chain ends here and marks loadFailed. When
            // BaseApplication.TEST_URL is set, the raw message is shown. Otherwise only the exact
            // ended text is shown as is, and everything else, including the not-started text for a
            // foreshow room, becomes a generic retry message.
            override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                LogUtil.d("[LiveRoomPresenter] mainObservable onError!" + (msg ?: ""))
                loadFailed = true
                if (BaseApplication.TEST_URL) {
                    view.showErrorDialog(msg ?: "")
                } else if ((msg ?: "") == "该直播已结束") {
                    view.showErrorDialog(msg ?: "")
                } else {
                    view.showErrorDialog("获取信息失败，请重试")
                }
            }
        })
    }

    /**
     * 拉取直播列表广告条
     */
    private fun loadAdBanner() {
        // Errors are ignored, so on failure no ad icon appears and nothing is retried.
        liveRoomRepository.getAds()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .subscribe(object : ResultObserver<AdvertisementBannerModel>() {
                override fun onNext(result: AdvertisementBannerModel) {
                    view.showAdIcon(result)
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                }
            })
    }

    /**
     * 请求点击直播列表广告条
     */
    override fun requestAdvClick(type: String, id: Int) {
        // Records an ad click and ignores both the result and any error.
        liveRoomRepository.recordAdClick(type, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .subscribe(object : ResultObserver<Any>() {
                override fun onNext(result: Any) {
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                }
            })
    }


    /**
     * 请求装扮的信息
     */
    private fun loadDecorateInfo() {
        // Called after the room join succeeds. The result is kept in decorateInfo, which
        // leaveRoomInternal checks later to decide whether leaveParkingLot must run.
        liveRoomRepository.getOwnDecorations()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] showDecorate doOnSubscribe!")
                disposables.add(disposable)
            }
            .subscribe(object : ResultObserver<MineDecorateInfoModel>() {
                override fun onNext(result: MineDecorateInfoModel) {
                    decorateInfo = result
                    LogUtil.d("[LiveRoomPresenter] showDecorate onNext!")
                    // The entry is announced first. The parking lot is entered only when the
                    // vehicle has an img_url, which is the same check leaveRoomInternal uses to
                    // leave it.
                    announceVehicleEntry(result)
                    //有载具时进入游乐场
                    decorateInfo?.let {
                        if (it.vehicle != null && it.vehicle!!.img_url != null) {
                            liveModel?.let { model ->
                                enterParkingLot(model.type, model.id)
                            }
                        }
                    }
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    LogUtil.d("[LiveRoomPresenter] showDecorate onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
                }
            })
    }

    /**
     * 宣布载具进入直播间
     * @param result
     */
    private fun announceVehicleEntry(result: MineDecorateInfoModel) {
        // The host never announces its own entry: no channel message, screen text or event is
        // sent.
        if (isHost()) {
            return
        }
        val eventMessage = EventMessage()
        var param: String? = null
        // param stays null unless the user has a vehicle with an img_url and
        // DecorateUserJoinInfo.create returns non-null. A null param is still broadcast in type 27
        // and posted in the event.
        if (result.vehicle != null && result.vehicle!!.img_url != null) {
            val joinInfo = DecorateUserJoinInfo.create(userInfo?.userName ?: "", userInfo?.avatar ?: "", result)
            //头像 昵称，载具，尊号，装扮
            if (joinInfo != null) {
                param = GsonHolder.toJson(joinInfo) ?: ""
                eventMessage.setData(param)
            }
        }
        // The map holds, per room id, the epoch second until which entry messages for that room
        // are held back.
        val liveEntryTime = DecorateMapHelper.mComingChannelMap[liveId]
        //一分钟内未在本房间发送过进场消息时，才发送并公屏提示
        if (null == liveEntryTime || liveEntryTime < System.currentTimeMillis() / 1000) {
            sendChannelMsg(27, object : BaseCallBack<BaseMessageModel> {
                override fun call(model: BaseMessageModel?) {
                    model?.decorate = param //广播一遍
                }
            })

            // Example: entering at second 1000 stores 1060. Entering again at 1030, or at exactly
            // 1060, sends nothing, because the check is strictly less-than. Entering at 1061 sends
            // again.
            DecorateMapHelper.mComingChannelMap[liveId] = System.currentTimeMillis() / 1000 + 60
            if (result.vehicle != null) {
                val name = result.vehicle!!.name
                if (name != null) {//公屏宣布
                    ImMessageManager.getInstance().sendNxlMessage("${userInfo?.userName}骑着${name}进来了")
                }
            }
        }
        // Event 10042 is posted on every non-host call, whether or not the channel message was
        // held back.
        eventMessage.setSender(this)
        eventMessage.setCode(10042)
        eventMessage.setData(param)
        EventBusUtils.post(eventMessage)
    }


    /**
     * 获取直播间详情
     */
    private fun fetchRoomDetail(roomId: String): Observable<LiveModel> {
        // For an RxThrowable with errMsg "未付费", the paid-room dialog is shown here. The error
        // still continues downstream to initLiveRoom's onError.
        return liveRoomRepository.getLiveInfo(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { LogUtil.d("[LiveRoomPresenter] loadRoomDetail doOnSubscribe!") }
            .doOnNext { LogUtil.d("[LiveRoomPresenter] loadRoomDetail onNext!") }
            .doOnError { throwable -> if (throwable is RxThrowable && "未付费" == throwable.errMsg) view.showErrorDialog("该房间为付费直播，请先付费哦~") }
    }


    /**
     * A normal exit: the admin-close branch is never taken here, even for a super user.
     */
    override fun leaveLiveRoom() {
        leaveRoomInternal(false)
    }

    /**
     * Closes the room through finishByAdmin only when isSuperUser() is also true. Otherwise it
     * behaves like leaveLiveRoom, ending the live for a host and leaving it for a viewer.
     */
    override fun superLeaveRoomAndCloseAll() {
        leaveRoomInternal(true)
    }

    /**
     * Runs none of the leave flow in this class; it only hands the conversation id to
     * RoomEntryManager.
     */
    override fun leaveLiveRoomAndLaunchCompanyActivity(conversationId: String) {
        RoomEntryManager.enterCompany(conversationId)
    }

    /**
     * True from the first line of leaveRoomInternal onward. Nothing in this class sets it back to
     * false.
     */
    fun isLeaving(): Boolean {
        return mLeaving
    }

    /**
     * Sets mLeaving first, so timer ticks stop touching the view. Four cleanup Observables are
     * zipped, and zip needs one item from each. This is why the request helpers turn errors into
     * true. Only after all four emit are the channels left, and leaveAllChannels runs whatever the
     * combined boolean is.
     */
    private fun leaveRoomInternal(isSuperAdminLeaveAndCloseRoom: Boolean = false, extra: String? = null) {
        mLeaving = true
        if (null == liveModel || null == liveId) {
            //房间未加载成功，直接退出
            view.finishLeave()
            return
        }
        UsedTimeUtils.start("live_exit")

        // The finish step is chosen in priority order. Admin close needs both the flag and
        // super-user rights; then comes the host ending the live; viewers get an immediate true.
        // Example: a super user who is also the host closes through finishByAdmin only when called
        // via superLeaveRoomAndCloseAll.
        val doOnFinish = if (isSuperAdminLeaveAndCloseRoom && isSuperUser()) {
            finishByAdmin()
        } else if (isHost()) {
            finishByHost()
        } else {
            Observable.just(true)
        }

        // The first matching mic state wins. A non-host on the mic is taken down; an isIdle() user
        // has the request cancelled; an open companion link is closed. Anything else passes
        // straight through.
        val doOnDownMic: Observable<Boolean> =
            if (micManager.isOnMic() && !isHost()) {
                // This doOnNext comes after requestDownMic's own error fallback. So message 15,
                // the down-mic text and switchToQueue run whether the request succeeded or failed.
                requestDownMic(liveId ?: "", null)
                    .doOnNext {
                        sendChannelMsg(15, null)
                        ImMessageManager.getInstance().sendNxlMessage(userInfo?.userName + "已下麦")
                        micManager.switchToQueue()
                    }
            } else if (micManager.isIdle()) {
                requestCancelMic(liveId ?: "")
            } else if (isCreateLink()) {
                mCompanyChatConnectingPresenter.closeLinkIfCreated()
            } else {
                Observable.just(true)
            }

        // Only a user whose vehicle has an img_url leaves the parking lot, and only while
        // liveModel is present.
        val doOnLeaveVehicle: Observable<Boolean> = if (decorateInfo != null && decorateInfo?.vehicle != null && decorateInfo?.vehicle?.img_url != null) {
            liveModel?.let {
                leaveParkingLot(it.type, it.id)
            } ?: Observable.just(true)
        } else {
            Observable.just(true)
        }

        //退出游乐场的载具
        val doOnLeaveParkingLot: Observable<Boolean> = parkPresenter?.passengerExitVehicleForLeaveRoom() ?: Observable.just(true)
        UsedTimeUtils.printUsed("live_exit", "生成Observable")
        // Example: a viewer on the mic with a vehicle waits for the down-mic request,
        // leaveParkingLot and passengerExitVehicleForLeaveRoom. The finish branch is already an
        // immediate true.
        Observable.zip(doOnFinish, doOnDownMic, doOnLeaveVehicle, doOnLeaveParkingLot,
            Function4<Boolean, Boolean, Boolean, Boolean, Boolean> { finish, downMic, leaveVehicle, leaveParkingLot ->
                finish && downMic && leaveVehicle && leaveParkingLot
            })
            .doOnNext { LogUtil.d("[LiveRoomPresenter] leaveLiveRoom requests finished!") }
            .flatMap { LiveChannelManager.leaveAllChannels(liveModel?.roomId ?: "", liveModel?.chatroomId ?: "") }
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] leaveLiveRoom doOnSubscribe!")
                disposables.add(disposable)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResultObserver<Any>() {
                // The view finishes first; then the floating player is cleared and the live timer
                // is stopped.
                override fun onNext(result: Any) {
                    LogUtil.d("[LiveRoomPresenter] leaveLiveRoom onNext!")
                    UsedTimeUtils.printUsed("live_exit", "sdk退出")
                    view.finishLeave()

                    PlayInBackFloatManager.getInstance().dismissAndClear()

                    statisticsUtil.stop()
                    UsedTimeUtils.printUsed("live_exit", "完全退出")
                }

                // A failed teardown still finishes the screen and stops the timer. The floating
                // player is not cleared on this path.
                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    LogUtil.d("[LiveRoomPresenter] leaveLiveRoom onError!")
                    view.finishLeave()
                    statisticsUtil.stop()
                }
            })
    }

    /**
     * A null userId targets the current user; requestDownUpingMicAndUpdateUi passes null for
     * isSelf. Failures become a single true, so a caller's onNext runs even when the server
     * refused, and its onError does not see request errors.
     */
    private fun requestDownMic(roomId: String, userId: String?): Observable<Boolean> {
        return liveRoomRepository.removeUpMic(roomId, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] requestDownUpingMicAndUpdateUi doOnSubscribe!")
                disposables.add(disposable)
            }
            .onErrorResumeNext(ObservableSource<Boolean> { it.onNext(true) })
    }

    /**
     * 取消等待
     * @param roomId
     * @return
     */
    private fun requestCancelMic(roomId: String): Observable<Boolean> {
        // Uses the same error-to-true fallback, so the leave zip can still complete when
        // cancelling fails.
        return liveRoomRepository.removeMic(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(ObservableSource<Boolean> { it.onNext(true) })
    }

    /**
     * These parking-lot calls go to parkPresenter, which exists only after a successful load.
     * Before that they do nothing, or return false, null or Observable.just(true).
     */
    override fun setIsCompere(isCompere: Boolean) {
        parkPresenter?.setIsCompere(isCompere)
    }

    override fun isActionPassenger(status: String?, objUserId: String?, vehicle: Vehicle) {
        parkPresenter?.isActionPassenger(status, objUserId, vehicle)
    }

    override fun getIsPassenger(): Boolean {
        return parkPresenter?.getIsPassenger() ?: false
    }

    override fun getVehicle(): Vehicle? = parkPresenter?.getVehicle()

    override fun attentionHostCallBack(user_id: String, callBack: (Boolean) -> Unit) {
        parkPresenter?.attentionHostCallBack(user_id, callBack)
    }

    override fun getAttentionStatusCallBack(user_id: String, callBack: (Boolean) -> Unit) {
        parkPresenter?.getAttentionStatusCallBack(user_id, callBack)
    }

    override fun requestParkingLotData() {
        parkPresenter?.requestParkingLotData()
    }

    override fun nextParkingLotData() {
        parkPresenter?.nextParkingLotData()
    }

    override fun passengerJoinVehicle(vehicle: Vehicle) {
        parkPresenter?.passengerJoinVehicle(vehicle)
    }

    override fun passengerExitVehicle(type: String?, obj_user_id: String?, park_id: String?) {
        parkPresenter?.passengerExitVehicle(type, obj_user_id, park_id)
    }

    /**
     * Decided during initLiveRoom. It is false before load, or when either user id is empty.
     */
    fun isHost(): Boolean {
        return isHost
    }

    /**
     * Taken from the loaded room model's is_manager field, so it is false before load.
     */
    fun isManager(): Boolean {
        return liveModel?.is_manager ?: false
    }

    fun isHostOrManager(): Boolean {
        return isHost() || isManager()
    }


    override fun passengerExitVehicleForLeaveRoom(): Observable<Boolean> {
        return parkPresenter?.passengerExitVehicleForLeaveRoom() ?: Observable.just(true)
    }

    override fun enterParkingLot(room_type: String?, room_id: Int) {
        parkPresenter?.enterParkingLot(room_type, room_id)
    }

    override fun leaveParkingLot(room_type: String?, id: Int): Observable<Boolean> {
        return parkPresenter?.leaveParkingLot(room_type, id) ?: Observable.just(true)
    }

    /**
     * False when no user info is held.
     */
    fun isSuperUser(): Boolean {
        return userInfo?.let {
            SuperAdminUtils.isSuperAdmin(it)
        } ?: false
    }

    fun getCurrentLiveModel(): LiveModel? {
        return liveModel
    }

    /**
     * Callers must pass a non-null model; the !! throws NullPointerException on null.
     */
    fun setLiveModel(liveModel: LiveModel?) {
        this.liveModel = liveModel!!
    }

    /**
     * Returns wf_id as text, or "" when unknown. It is the sender id in every MessageModel.create
     * call below.
     */
    fun getWfIdString(): String {
        return userInfo?.wf_id?.toString() ?: ""
    }

    /**
     * Compares numerically, so "0123" matches wf_id 123. A non-numeric user_id throws
     * NumberFormatException. A null user_id matches only when this user's wf_id is null too.
     */
    fun isCurrentUser(user_id: String?): Boolean {
        return user_id?.toInt() == userInfo?.wf_id
    }

    fun getCurrentUserInfo(): UserInfo? {
        return userInfo
    }

    /**
     * Also pushes the new user to the IM helper, when one exists.
     */
    fun setUserInfo(userInfo: UserInfo?) {
        this.userInfo = userInfo
        ImMessageManager.getInstance().imHelper?.updateMyUser(this.userInfo, true)
    }

    fun isLoaded(): Boolean {
        return loaded
    }

    /**
     * Takes the title, notice and cover the host just saved (the intro dialog posts them) into the
     * room model, so later messages and pages show them.
     */
    fun updateLiveModel(model: LiveModel) {
        val current = liveModel ?: return
        current.theme = model.theme
        current.announcement = model.announcement
        // The cover is replaced only when the saved model has one, and it is written to both
        // cover_url and imageUrl. Theme and announcement are copied as given.
        if (model.cover_url != null) {
            current.cover_url = model.cover_url
            current.imageUrl = model.cover_url
        }
    }

    /**
     * Event 10027 (no present code posts it) grants or withdraws the sign-book scroll; the grant
     * is kept for the room's lifetime.
     */
    var signBookScrollGranted = false
        private set

    /**
     * Overwrites the flag, so a later false withdraws an earlier grant.
     */
    fun grantSignBookScroll(granted: Boolean) {
        signBookScrollGranted = granted
    }

    /**
     * The view shows whatever follow state the server returns. Only an active result posts event
     * 10010, with true as data and the followed user id as message.
     */
    override fun attentionHost(wantAttentionPeopleUserId: String) {
        liveRoomRepository.follow(wantAttentionPeopleUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] attentionHost doOnSubscribe!")
                disposables.add(disposable)
            }
            .subscribe(object : ResultObserver<StateResult>() {
                override fun onNext(result: StateResult) {
                    LogUtil.d("[LiveRoomPresenter] attentionHost onNext!")
                    view.showAttentionStatus(result.isStateActive)
                    if (result.isStateActive) {
                        val eventMessage = EventMessage()
                        eventMessage.setData(true)
                        eventMessage.setMessage(wantAttentionPeopleUserId)
                        eventMessage.setCode(10010)
                        EventBusUtils.post(eventMessage)
                    }
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    LogUtil.d("[LiveRoomPresenter] attentionHost onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
                }
            })
    }

    /**
     * 关注状态
     */
    private fun loadAttentionStatus() {
        // The host is shown as followed without any request.
        if (isHost()) {
            view.showAttentionStatus(true)
            return
        }
        liveRoomRepository.getFollowStatus(liveModel?.userId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] attentionHost doOnSubscribe!")
                disposables.add(disposable)
            }
            .subscribe(object : ResultObserver<StateResult>() {
                override fun onNext(result: StateResult) {
                    LogUtil.d("[LiveRoomPresenter] attentionHost onNext!")
                    view.showAttentionStatus(result.isStateActive)
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    LogUtil.d("[LiveRoomPresenter] requestAttentionStatus onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
                }
            })
    }

    /**
     * The dialog comes from UserService. Its award callback posts the screen text and updates the
     * view only while a room model is loaded.
     */
    private fun showNewUserAwardDialog(id: String?) {
        ServiceRouter.getService(UserService::class.java).showNewUserAwardDialog(context as FragmentActivity, "live", id, object : IOnItemClickListener {
            override fun onItemClick(v: View?, position: Int, data: Any?, extra: Any?) {
                if (liveModel != null) {
                    // extra must be an Int; any other type makes the cast throw.
                    val number = extra as Int
                    ImMessageManager.getInstance().sendNxlMessage(getCurrentUserInfo()?.userName + "领取了新人大礼包" + number + "N币")
                    //更新N币
                    view.showNewUserAwardDialog(number)
                }
            }
        })
    }

    /**
     * Sends status for user_id in this room. Success is handled in onDataNotFound, since onNext
     * does nothing. Only a change made by the user themself (doByUser "1") flips the local mic.
     * The up-mic list is refreshed either way, without re-syncing mic state.
     */
    override fun patchUpMicStatus(user_id: String?, status: String, doByUser: String) {//status open/close
        liveRoomRepository.updateMicStatus(liveId ?: "", user_id, status, doByUser)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] patchUpMicStatus doOnSubscribe!")
                disposables.add(disposable)
            }
            .subscribe(object : ResultObserver<Boolean>() {
                override fun onNext(result: Boolean) {
                }

                override fun onDataNotFound() {
                    LogUtil.d("[LiveRoomPresenter] patchUpMicStatus onNext!")
                    if ("1" == doByUser) {
                        toggleMicStatus("close" == status)
                    }
                    requestUpMicList()
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    LogUtil.d("[LiveRoomPresenter] patchUpMicStatus onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
                }
            })
    }


    /**
     * 改变麦的状态
     * @param isClose 是否要改成关闭麦
     */
    private fun toggleMicStatus(isClose: Boolean) {
        // The local mic change and its broadcast go together: muting sends channel type 18 and
        // opening sends 19, each followed by a toast.
        if (isClose) {
            micManager.switchToMute()
            sendChannelMsg(18, null)
            ToastUtils.getInstance().show(R.string.already_close_mic)
        } else {
            micManager.resumeOpenMic()
            sendChannelMsg(19, null)
            ToastUtils.getInstance().show(R.string.already_open_mic)
        }
    }


    /**
     * onNext and onDataNotFound do the same work, so a result body and an empty body both count as
     * success. Because requestDownMic turns failures into true, a failed request also reaches
     * onNext. The announced name falls back to the current user's name. For someone else, type 21
     * is sent to their rtmToken instead of changing the local mic.
     */
    override fun requestDownUpingMicAndUpdateUi(isSelf: Boolean, downUserId: String?, userNameOfDwonUpingMic: String?, userRtmToken: String?) {
        requestDownMic(liveId ?: "", if (isSelf) null else downUserId)
            .subscribe(object : ResultObserver<Boolean>() {
                override fun onNext(result: Boolean) {
                    ImMessageManager.getInstance().sendNxlMessage("${userNameOfDwonUpingMic
                        ?: userInfo?.userName}已下麦")
                    requestUpMicList()
                    if (isSelf) {
                        micManager.switchToQueue()
                    } else {
                        sendMessageToPeer(userRtmToken ?: "", 21, null)
                    }
                }

                override fun onDataNotFound() {
                    ImMessageManager.getInstance().sendNxlMessage("${userNameOfDwonUpingMic
                        ?: userInfo?.userName}已下麦")
                    requestUpMicList()
                    if (isSelf) {
                        micManager.switchToQueue()
                    } else {
                        sendMessageToPeer(userRtmToken ?: "", 21, null)
                    }
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    LogUtil.d("[LiveRoomPresenter] requestDownUpingMicAndUpdateUi onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
                }
            })
    }

    /**
     * 获取录音权限后请求上麦
     */
    override fun requestUpdateUpMicAndUp(liveId: String?) {
        PermissionRequester.requestRecordAudioPermission(context as FragmentActivity, object : BaseCallBack<Boolean> {
            override fun call(hasPermission: Boolean?) {
                if (hasPermission == true) {
                    liveRoomRepository.addUpMic(this@LiveRoomPresenter.liveId ?: "")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .share()
                        .doOnSubscribe { disposable ->
                            LogUtil.d("[LiveRoomPresenter] requestUpdateUpMicAndUp doOnSubscribe!")
                            disposables.add(disposable)
                        }
                        .subscribe(object : ResultObserver<UpingMicModel>() {
                            override fun onNext(result: UpingMicModel) {
                                LogUtil.d("[LiveRoomPresenter] requestUpdateUpMicAndUp onNext!")
                                showAndSyncUpMicList(result)
                                requestPaiMaiList(true)
                                micManager.switchToOpenMic()
                            }

                            override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                                LogUtil.d("[LiveRoomPresenter] requestUpdateUpMicAndUp onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
                            }
                        })
                }
            }
        })
    }

    /**
     * 强制拒绝用户上麦
     */
    override fun forceCancelRequestMic(liveId: Int) {
        //拒绝即取消上麦请求
        liveRoomRepository.removeMic(this.liveId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] requestUpdateUpMicAndUp doOnSubscribe!")
                disposables.add(disposable)
            }
            .subscribe(object : ResultObserver<Boolean>() {
                // A result body and an empty body both refresh the queue with a broadcast. The
                // request uses this.liveId, not the Int argument.
                override fun onNext(result: Boolean) {
                    LogUtil.d("[LiveRoomPresenter] requestUpdateUpMicAndUp onNext!")
                    requestPaiMaiList(true)
                }

                override fun onDataNotFound() {
                    super.onDataNotFound()
                    requestPaiMaiList(true)
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    LogUtil.d("[LiveRoomPresenter] forceCancelRequestMic onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
                }
            })
    }

    /**
     * 请求排麦列表
     */
    override fun requestPaiMaiList(isSendMessage: Boolean) {
        // The red dot shows while the list has at least one entry. Example: three entries show the
        // dot and, with isSendMessage, broadcast type 14 with msg "3". An empty list hides the dot
        // and sends "0".
        liveRoomRepository.getMicList(liveId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] requestPaiMaiList doOnSubscribe!")
                disposables.add(disposable)
            }
            .subscribe(object : ResultObserver<RowWheatModel>() {
                override fun onNext(result: RowWheatModel) {
                    LogUtil.d("[LiveRoomPresenter] requestPaiMaiList onNext!")
                    view.showOrHidePaiMaiRed(result.list.size > 0)
                    if (isSendMessage) {
                        //同步协议，告诉对方有多少人排麦
                        sendChannelMsg(14, object : BaseCallBack<BaseMessageModel> {
                            override fun call(model: BaseMessageModel?) {
                                model?.msg = result.list.size.toString()
                            }
                        })
                    }
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    LogUtil.d("[LiveRoomPresenter] requestPaiMaiList onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
                }
            })
    }


    /**
     * 设置管理/取消管理
     */
    override fun dealWithLiveManager(isAdd: Boolean, userID: String?, rtmToken: String?) {
        if (isAdd) {
            liveRoomRepository.addManager(userID ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .share()
                .doOnSubscribe { disposable ->
                    LogUtil.d("[LiveRoomPresenter] dealWithLiveManager doOnSubscribe!")
                    disposables.add(disposable)
                }
                .subscribe(object : ResultObserver<Boolean>() {
                    override fun onNext(result: Boolean) {
                    }

                    // This runs on an empty success body. The IM role changes first, then the
                    // target user gets type 25 with "yes"; removal sends "no" (the receiver looks
                    // for "yes", as in the manager list's {"isManager":"no"}).
                    override fun onDataNotFound() {
                        LogUtil.d("[LiveRoomPresenter] dealWithLiveManager onNext!")
                        ToastUtils.getInstance().show(R.string.set_room_manager_success)
                        ImMessageManager.getInstance().changeChatRoomUserManagement(true, rtmToken)
                        //通知该用户成为管理
                        sendMessageToPeer(rtmToken ?: "", 25, object : BaseCallBack<BaseMessageModel> {
                            override fun call(model: BaseMessageModel?) {
                                model?.msg = "yes"
                            }
                        })
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    }
                })
        } else {
            // Removal mirrors the add branch: only an empty success body triggers the toast, the
            // IM role change and the type 25 peer message, here with "no".
            liveRoomRepository.removeManager(userID ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .share()
                .doOnSubscribe { disposable ->
                    LogUtil.d("[LiveRoomPresenter] dealWithLiveManager doOnSubscribe!")
                    disposables.add(disposable)
                }
                .subscribe(object : ResultObserver<Boolean>() {
                    override fun onNext(result: Boolean) {
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        LogUtil.d("[LiveRoomPresenter] cancelLiveManager onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
                    }

                    override fun onDataNotFound() {
                        LogUtil.d("[LiveRoomPresenter] dealWithLiveManager onNext!")
                        ToastUtils.getInstance().show(R.string.cancel_room_manager_success)
                        ImMessageManager.getInstance().changeChatRoomUserManagement(false, rtmToken)
                        sendMessageToPeer(rtmToken ?: "", 25, object : BaseCallBack<BaseMessageModel> {
                            override fun call(model: BaseMessageModel?) {
                                model?.msg = "no"
                            }
                        })
                    }
                })
        }
    }


    /**
     * The list is always shown and broadcast as type 16. Mic state is synced only when asked, as
     * initLiveRoom does on load without an existing link mic.
     */
    override fun requestUpMicList(isSyncMicStatus: Boolean) {
        liveRoomRepository.getUpMicList(liveId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] requestUpMicList doOnSubscribe!")
                disposables.add(disposable)
            }
            .subscribe(object : ResultObserver<UpingMicModel>() {
                override fun onNext(result: UpingMicModel) {
                    LogUtil.d("[LiveRoomPresenter] requestUpMicList onNext!")
                    showAndSyncUpMicList(result)
                    if (isSyncMicStatus) {
                        // The host simply reopens its mic and broadcasts type 19; no list lookup
                        // is needed.
                        if (isHost()) {
                            micManager.resumeOpenMic()
                            sendChannelMsg(19, null)
                        } else {
                            //找出自己在麦上的记录，同步麦的状态
                            val meList = result.list.filter {
                                (it.wf_id ?: "") == (userInfo?.wf_id?.toString()
                                    ?: "null")
                            }
                            // Entries are matched by wf_id text. With no own wf_id the comparison
                            // is against "null", and entries without a wf_id become "", so they
                            // never match. Only the first match counts; with none, the local mic
                            // is left as it was. Example: own wf_id 123 matches an entry whose
                            // wf_id is "123".
                            meList.getOrNull(0)?.let {
                                if (it.isMicStatusOpen) {
                                    micManager.resumeOpenMic()
                                } else {
                                    // A mic closed on the server switches the LiveService role
                                    // with changeRole(true) before muting locally.
                                    ServiceRouter.getService(LiveService::class.java).changeRole(true)
                                    micManager.switchToMute()
                                }
                            }
                        }
                    }
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    LogUtil.d("[LiveRoomPresenter] requestUpMicList onError, httpErrCode: $httpErrCode , msg: ${msg
                        ?: ""}")
                }
            })
    }

    /**
     * Shows an empty list when result.list is null, and broadcasts the whole model as JSON in type
     * 16 so other clients get the same list.
     */
    private fun showAndSyncUpMicList(result: UpingMicModel) {
        view.showUpMicList(result.list ?: emptyList())
        //同步麦上列表
        sendChannelMsg(16, object : BaseCallBack<BaseMessageModel> {
            override fun call(model: BaseMessageModel?) {
                model?.msg = GsonHolder.toJson(result)
            }
        })
    }

    override fun requestUpMicList() {
        requestUpMicList(false)
    }

    /**
     * Reports view.getMaxOnlineNumber() and ignores both result and error. The timer calls this
     * for the host on every non-zero multiple of 600.
     */
    override fun sendUploadHighestOnlineNumber() {
        liveRoomRepository.setMaxOnline(liveId ?: "", view.getMaxOnlineNumber())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] sendUploadHighestOnlineNumber doOnSubscribe!")
                disposables.add(disposable)
            }
            .subscribe(object : ResultObserver<Any>() {
                override fun onNext(result: Any) {
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                }
            })
    }

    /**
     * liveAt is treated as epoch seconds, so startAt is the elapsed milliseconds since the live
     * began. Example: a liveAt 90 seconds before now gives startAt 90000, and the count-up
     * continues from there.
     */
    override fun startTime() {
        val startAt = (System.currentTimeMillis() - (liveModel?.liveAt ?: "").toLong() * 1000)
        //计时器启动
        statisticsUtil.startCountUp(startAt).start()
    }

    /**
     * Ends the live with "save" and the current peak online count. The channel-wide type 2 message
     * goes out on success and on failure, and a failure still emits true so the leave zip
     * continues.
     */
    private fun finishByHost(): Observable<Boolean> {
        return liveRoomRepository.endLive(liveId ?: "", "save", view.getMaxOnlineNumber())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] rxFinishByHost doOnSubscribe!")
                disposables.add(disposable)
            }
            .doOnNext { o ->
                LogUtil.d("[LiveRoomPresenter] rxFinishByHost onNext!")
                if (isHost()) {
                    sendAllChannelMsg(2, null)
                }
            }
            .onErrorResumeNext(ObservableSource<Boolean> { e ->
                LogUtil.d("[LiveRoomPresenter] rxFinishByHost onErrorResumeNext")
                if (isHost()) {
                    sendAllChannelMsg(2, null)
                }
                e.onNext(true)
            })
    }

    /**
     * Ends the live with "nothing" and count 1. The error fallback sits before doOnNext, so type
     * 22 is broadcast after a success or a failure, as long as the user is a super user.
     */
    private fun finishByAdmin(): Observable<Boolean> {
        return liveRoomRepository.endLive(liveId ?: "", "nothing", 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
            .doOnSubscribe { disposable ->
                LogUtil.d("[LiveRoomPresenter] rxFinishByAdmin doOnSubscribe!")
                disposables.add(disposable)
            }
            .onErrorResumeNext(ObservableSource<Boolean> { it.onNext(true) })
            .doOnNext { result ->
                LogUtil.d("[LiveRoomPresenter] rxFinishByAdmin onNext!")
                if (isSuperUser()) {
                    sendAllChannelMsg(22, null)
                }
            }
    }

    /**
     * Passes "null" for missing user or host wf_ids and 0 for a missing room id.
     */
    override fun differentRole(micList: List<UpingMicModel.UpingMicListBean>?) {
        RoomCrashReporter.reportUserCrash(
            micList, userInfo?.wf_id?.toString() ?: "null", "直播间", liveModel?.id ?: 0,
            liveModel?.wf_id?.toString() ?: "null")
    }

    /**
     * 麦状态切换
     * 主播：开关麦
     * 其他：请求修改自己的麦状态
     */
    override fun handleVoiceToggle() {
        // The host toggles directly: an open mic is closed, and any other state is opened.
        if (isHost()) {//开闭麦
            toggleMicStatus(micManager.isOpenMic())
        } else {
            // A muted non-host whom the view marks as closed by the host or a manager cannot
            // reopen the mic; only a toast is shown.
            if (micManager.isMuted() && view.isCloseByHostOrManager()) {
                //被关麦
                view.showCloseByHostOrManagerToast()
                return
            }
            // Asks the server for the opposite of the current state with doByUser "1", so
            // patchUpMicStatus also flips the local mic on success.
            patchUpMicStatus(userInfo?.id, if (micManager.isOpenMic()) "close" else "open", "1")
        }
    }

    /**
     * 向当前房间发送消息
     */
    override fun sendChannelMsg(type: Int, apply: BaseCallBack<BaseMessageModel>?) {
        // Targets this room's roomId channel, or "" before load. Callers use apply to set fields
        // such as msg on the model.
        val liveModel = getCurrentLiveModel()
        ServiceRouter.getService(LiveService::class.java).sendChannelNewMessage(liveModel?.roomId
                ?: "",
                GsonHolder.toJson(MessageModel.create(type, getRole(), getWfIdString()
                    , liveModel?.roomId ?: "", apply)))
    }

    override fun sendAllChannelMsg(type: Int, apply: BaseCallBack<BaseMessageModel>?) {
        val liveModel = getCurrentLiveModel()
        // Carries the same payload as sendChannelMsg, including this room's roomId, but is
        // published on the fixed "wc_publish" channel. It is used for types 2 and 22 when a room
        // ends.
        ServiceRouter.getService(LiveService::class.java).sendChannelNewMessage("wc_publish",
                GsonHolder.toJson(MessageModel.create(type, getRole(), getWfIdString()
                    , liveModel?.roomId ?: "", apply)))
    }

    /**
     * 发消息给某个人,参数account,type,apply
     */
    override fun sendMessageToPeer(toAccount: String, type: Int, apply: BaseCallBack<BaseMessageModel>?) {
        val liveModel = getCurrentLiveModel()
        // Sends point-to-point to toAccount; the callers here pass either an rtmToken or a wf_id.
        ServiceRouter.getService(LiveService::class.java).sendPoint2PointNewMessage(toAccount,
                GsonHolder.toJson(MessageModel.create(type, getRole(), getWfIdString()
                    , liveModel?.roomId ?: "", apply)))
    }

    /**
     * These companion-chat calls go to the lazily created CompanyChatPresenter. The first call
     * creates it with context cast to Activity.
     */
    override fun initCompanyChatPresenter(isAdmin: Boolean, channelId: String, fromType: String) {
        mCompanyChatConnectingPresenter.initCompanyChatPresenter(isAdmin, channelId, fromType)
    }

    override fun refreshRelevantIcon() {
        mCompanyChatConnectingPresenter.refreshRelevantIcon()
    }

    override fun refreshRelevantIcon(chatRoom: SimpleChatRoomModel) {
        mCompanyChatConnectingPresenter.refreshRelevantIcon(chatRoom)
    }

    override fun refreshRelevantIconToIdle() {
        mCompanyChatConnectingPresenter.refreshRelevantIconToIdle()
    }

    override fun releaseCompanyChatPresenter() {
        mCompanyChatConnectingPresenter.releaseCompanyChatPresenter()
    }

    override fun checkIfCompanion() {
        mCompanyChatConnectingPresenter.checkIfCompanion()
    }

    override fun checkHasOnGoingDialing(): Observable<SimpleChatRoomModel> {
        return mCompanyChatConnectingPresenter.checkHasOnGoingDialing()
    }

    /**
     * A positive black_id means the user is already blacklisted, so the entry is deleted and
     * black_id reset to 0. Otherwise the user is added as "talent", with "master" for the host or
     * "manager" for anyone else, and type 30 goes to the user's wf_id. Errors are ignored on both
     * paths.
     */
    fun toggleBlackList(user: LiveUserInfo?) {
        val chatRoomType = if (isHost()) "master" else "manager"
        //已拉黑则取消拉黑，否则拉黑
        if ((user?.black_id ?: 0) > 0) {
            RemoteApi.deleteLiveBlack(user?.black_id ?: 0)
                .doOnSubscribe { disposable ->
                    LogUtil.d("[LiveRoomFragment] startChannelMediaRelay doOnSubscribe!")
                    disposables.add(disposable)
                }
                .subscribe(object : ResultObserver<Void>() {
                    override fun onNext(result: Void) {
                        user?.black_id = 0
                        view.showToasts("取消拉黑成功")
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {}
                })
        } else {
            RemoteApi.addLiveBlack("talent", chatRoomType, getCurrentLiveModel()?.userId ?: "", user?.id
                    ?: "")
                .doOnSubscribe { disposable ->
                    LogUtil.d("[LiveRoomFragment] startChannelMediaRelay doOnSubscribe!")
                    disposables.add(disposable)
                }
                .subscribe(object : ResultObserver<HttpBaseModel>() {
                    override fun onNext(result: HttpBaseModel) {
                        sendMessageToPeer(user?.wf_id ?: "", 30, object : BaseCallBack<BaseMessageModel> {
                            override fun call(model: BaseMessageModel?) {
                            }
                        })
                        view.showToasts("拉黑成功")
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {}
                })
        }
    }

    override fun isCreateLink(): Boolean {
        return mCompanyChatConnectingPresenter.isCreateLink()
    }

    override fun showCompanionInfoDialog(mActivity: FragmentActivity?, linkId: Int) {
        mCompanyChatConnectingPresenter.showCompanionInfoDialog(mActivity, linkId)
    }

    /**
     * These PK and link-mic calls go to pkPresenter. Before a successful load they do nothing, and
     * the query methods return false.
     */
    override fun initPkState(micId: Int) {
        pkPresenter?.initPkState(micId)
    }

    override fun clickPkBtn() {
        //房间加载完成后才能点击 pk
        if (isLoaded()) {
            pkPresenter?.clickPkBtn()
        }
    }

    override fun sendAgreeLinkMicSignal(account: String) {
        pkPresenter?.sendAgreeLinkMicSignal(account)
    }

    override fun updateLinkMicState(action: String) {
        pkPresenter?.updateLinkMicState(action)
    }

    override fun sendRefuseLinkMicSignal(account: String) {
        pkPresenter?.sendRefuseLinkMicSignal(account)
    }

    override fun sendStartPkSignal() {
        pkPresenter?.sendStartPkSignal()
    }

    override fun sendStartPkSignalReceipt() {
        pkPresenter?.sendStartPkSignalReceipt()
    }

    override fun pkEnd() {
        pkPresenter?.pkEnd()
    }

    override fun receiveLinMicPk(action: String, ext: Map<String, Any>?) {
        pkPresenter?.receiveLinMicPk(action, ext)
    }

    override fun isPking(): Boolean {
        return pkPresenter?.isPking() ?: false
    }

    override fun isLinkMicIng(): Boolean {
        return pkPresenter?.isLinkMicIng() ?: false
    }

    /**
     * The dialog opens only when the accompany service returns a ConversationBean; any other
     * result is ignored.
     */
    override fun openAccompanyInvitationDialog(orderMsgModel: AccompanyOrderMsgModel) {
        ServiceRouter.getService(AccompanyService::class.java).checkAccompanyLedOrder(orderMsgModel.conversationId, object : BaseCallBack<Any> {
            override fun call(obj: Any?) {
                if (obj is AccompanyOrderModel.ConversationBean) {
                    //打开弹窗
                    view.openAccompanyInvitationDialog(obj)
                }
            }
        })
    }

    /**
     * 发送同意的回执
     */
    @Throws(JSONException::class)
    override fun sendAgreeReceipt(id: String, toAccount: String) {
        // Built directly rather than through MessageModel.create, so only type 31 and msg are set
        // here. msg is JSON such as {"conversationId":"<id>","action":"agree_receipt"}.
        val model = BaseMessageModel()
        val obj = JSONObject()
        obj.put("conversationId", id)
        obj.put("action", "agree_receipt")
        model.type = 31
        model.msg = obj.toString()
        ServiceRouter.getService(LiveService::class.java).sendPoint2PointNewMessage(toAccount, GsonHolder.toJson(model))
    }

    override fun openTargetLiveRoom(){
        pkPresenter?.openTargetLiveRoom()
    }

    override fun sendPropsReward(model: PropMessageEvent) {
         view.showPropsReward(model)
    }

    /**
     * After the base reset, removes the "<wf_id>_living" flag that a host stored after joining.
     */
    override fun reset() {
        super.reset()
        if (isHost() && userInfo != null) {
            SpUtils.remove(userInfo?.wf_id.toString() + "_living")
        }
    }

    /**
     * The host takes precedence: a host whose model also has is_manager still gets 1. Managers get
     * 4, everyone else gets 2, and before load the role is 2.
     */
    fun getRole(): Int = if (isHost()) 1 else if (isManager()) 4 else 2

}
