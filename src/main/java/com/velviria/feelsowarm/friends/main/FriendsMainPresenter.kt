/*
 * Runs a multi-seat voice chat room: it loads the room detail, joins the live channel, and then
 * keeps a local model of eight guest mic seats plus a host seat (position 0) matched to server mic
 * lists and incoming channel messages. Each server call goes through LobbyApi or a repository,
 * with its disposable added to the shared composite. Results update the view, and seat changes are
 * also broadcast on the channel so other clients refresh. The local user's seat status lives in
 * upMicState, whose listener (registered by bindMicStatusIcon) switches the live service's role
 * and mute state. initLiveRoom must run first, because it sets roomId, userInfo, roomDetail and
 * defaultMics, which most other methods read; leaveLiveRoom then releases the seat, vehicle and
 * parking state before the view finishes.
 */
package com.velviria.feelsowarm.friends.main

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velviria.feelsowarm.base.alert.TipDialog
import com.velviria.feelsowarm.base.bean.BaseMessageModel
import com.velviria.feelsowarm.base.bean.MicItemModel
import com.velviria.feelsowarm.base.bean.PayRoomModel
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.blacklist.BlacklistRepository
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.event.EventMessage
import com.velviria.feelsowarm.base.http.HttpBaseModel
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.PermissionRequester
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.util.EventBusUtils
import com.velviria.feelsowarm.database.entity.user.MineDecorateInfoModel
import com.velviria.feelsowarm.database.entity.user.UserInfo
import com.velviria.feelsowarm.friends.R
import com.velviria.feelsowarm.friends.model.FriendsDetailModel
import com.velviria.feelsowarm.friends.model.MicModel
import com.velviria.feelsowarm.friends.model.NotifyMicStatusModel
import com.velviria.feelsowarm.friends.model.RewardModel
import com.velviria.feelsowarm.listen.conversation.LobbyApi
import com.velviria.feelsowarm.listen_component.LiveChannelManager
import com.velviria.feelsowarm.listen_component.bean.AdvertisementBannerModel
import com.velviria.feelsowarm.listen_component.bean.ChatModel
import com.velviria.feelsowarm.listen_component.bean.DecorateUserJoinInfo
import com.velviria.feelsowarm.listen_component.bean.FriendsRoleEnum
import com.velviria.feelsowarm.listen_component.bean.LiveUserInfo
import com.velviria.feelsowarm.listen_component.bean.MessageModel
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import com.velviria.feelsowarm.listen_component.presenter.LivePayingPresenter
import com.velviria.feelsowarm.listen_component.presenter.LivePayingProtocol
import com.velviria.feelsowarm.listen_component.presenter.LiveRoomParkPresenter
import com.velviria.feelsowarm.listen_component.presenter.LiveRoomParkProtocol
import com.velviria.feelsowarm.listen_component.repository.ListenRepository
import com.velviria.feelsowarm.listen_component.util.ImHelper
import com.velviria.feelsowarm.listen_component.util.ImMessageManager
import com.velviria.feelsowarm.listen_component.util.ListenMicController
import com.velviria.feelsowarm.listen_component.util.MicActionReporter
import com.velviria.feelsowarm.listen_component.util.MicStatus
import com.velviria.feelsowarm.listen_component.util.OnStatusChangeListener
import com.velviria.feelsowarm.listen_component.util.QueueState
import com.velviria.feelsowarm.listen_component.util.MuteState
import com.velviria.feelsowarm.listen_component.util.OpenMicState
import com.velviria.feelsowarm.listen_component.util.IdleState
import com.velviria.feelsowarm.listen_component.util.GameAnimHelper
import com.velviria.feelsowarm.listen_component.util.TimestampCache
import com.velviria.feelsowarm.service.listen.ListenService
import com.velviria.feelsowarm.service.live.LiveService
import com.velviria.feelsowarm.service.user.UserService
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.RecentContact
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import oms.mmc.util.LogUtil
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts both as the room view's presenter and as the IM message callback handed to
 * LiveChannelManager.joinChannel, so handleAction, handleMessage and handleHistoryMessage arrive
 * here and are mostly passed on to the view.
 */
class FriendsMainPresenter(view: FriendsMainIProtocol.View)
    : BasePresenterImpl<FriendsMainIProtocol.View>(view), FriendsMainIProtocol.Presenter, ImHelper.MessageCallback {

    /**
     * Null until the detail request in initLiveRoom emits; methods that read it with ?.let simply
     * skip their work while it is null.
     */
    private var roomDetail: FriendsDetailModel.DataBean? = null
    private var userInfo: UserInfo? = null
    /**
     * Starts as NORMAL. applyRoomDetail sets it only to NORMAL or ROOM_MANAGER, and handleMicList
     * raises it to CURRENT_COMPERE when the compere user is found on position 0, so the host role
     * is re-established on every mic list refresh.
     */
    var role: FriendsRoleEnum = FriendsRoleEnum.NORMAL
        private set

    /**
     * Filled by initDefaultMics during initLiveRoom; any method that touches it before then throws
     * UninitializedPropertyAccessException. Index i always describes seat position i + 1.
     */
    private lateinit var defaultMics: ArrayList<MicItemModel>
    var upMicState: ListenMicController = ListenMicController()
        private set
    /**
     * Decides the next bulk action in hostOpAllUserMicState: true means the next call closes open
     * seats, false means it reopens seats closed by the host, and each call flips it.
     */
    var allMicOpen = true
        private set

    private var hostMicItem: MicItemModel? = null
    /**
     * Number of entries with position above 0 in the last list passed to handleMicList, including
     * any past the eighth seat.
     */
    private var upMicCount = 0
    private var hostScore = 0
    /**
     * Maps a user's wf_id to the seat position they hold; it is cleared and rebuilt on every
     * handleMicList call.
     */
    private val micPositionMap: HashMap<String, Int> = HashMap()
    private var roomId = ""
    private var agoraChannel = ""
    /**
     * Set once by leaveLiveRoom so the teardown runs at most once per presenter.
     */
    var roomLeft = false
        private set
    private var roomJoined = false
    /**
     * Copied from the room detail's isCompere flag; it marks the room's compere whether or not
     * that user currently sits on the host seat, unlike role CURRENT_COMPERE.
     */
    private var compere = false
    /**
     * Filled by joinAgoraChannel; leaveLiveRoom reads its vehicle image URL to decide whether a
     * parking lot leave request is needed.
     */
    private var decorateInfo: MineDecorateInfoModel? = null

    /**
     * Created only after the channel join succeeds, so every parking and vehicle method below
     * falls back to a no-op or Observable.just(true) before then.
     */
    private var parkPresenter: LiveRoomParkProtocol.Presenter? = null

    private val compositeDisposable get() = disposables


    /**
     * Chains the room detail request into LiveChannelManager.joinChannel, and on success runs the
     * post-join setup: history pull, ads, reward rank, park presenter, mic list, role report,
     * entry message and the recent contact observer.
     */
    override fun initLiveRoom(isFromStartLive: Boolean, id: String?) {
        this.roomId = id ?: ""
        // 获取直播间详情
        val detailObservable = LobbyApi.getFriendDetail(this.roomId)

        // 错误回调
        LiveChannelManager.setErrorCallback(context, Consumer<String> { errorMsg -> view.showErrorDialog(errorMsg) })

        // doOnNext runs before flatMap, so userInfo, roomDetail, agoraChannel and defaultMics are
        // all set before joinChannel reads them. Role is still NORMAL at this point on the first
        // call, so isCompereRole() and roleCode pass the non-host values to the join.
        detailObservable.doOnNext {
            userInfo = ServiceRouter.getService(UserService::class.java).userInfo
            roomDetail = it
            agoraChannel = it.agora_channel ?: ""
            compere = it.isCompere
            view.showRoomDetail(it)
            // Rebuilds the eight empty seats and shows them straight away, before any server mic
            // list has arrived.
            initDefaultMics()
            view.refreshUpMic(defaultMics)
        }.flatMap {
            // Passing this registers the presenter as the message callback for the joined channel.
            LiveChannelManager.joinChannel(
                    isCompereRole(), agoraChannel, roomDetail?.chatroom_id ?: "",
                    roleCode, userInfo, "live", this)
        }
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : ResultObserver<Boolean>() {

                    // Runs on the result of joinChannel; the order matters because applyRoomDetail
                    // and requestUpMicList need parkPresenter and roomDetail to exist.
                    override fun onNext(isInit: Boolean) {

                        SpUtils.putInt("flagInFriendsRoom", 1)

                        ImMessageManager.getInstance().pullMessageHistory()
                        ImMessageManager.getInstance().sendGreen()
                        roomDetail?.let {
                            ImMessageManager.getInstance().sendTips(it.introduction, it.theme)
                        }

                        view.loadSuccess()

                        loadAdvertisement()
                        loadRewardRank()

                        roomDetail?.let {
                            // Created before applyRoomDetail so that its setIsCompere call reaches
                            // the new park presenter rather than a null one.
                            parkPresenter = LiveRoomParkPresenter("lobby", it.id.toString(), compositeDisposable, view)
                            applyRoomDetail(it)

                            // false fetches the seats without rebroadcasting them, since joining
                            // changes no seat.
                            requestUpMicList(false)
                            ServiceRouter.getService(ListenService::class.java)
                                    .showForgetNotify(context, it.id, it.theme, true, "friend")

                            sendCompereRole()
                            // Sends the entry message and, when the user has a vehicle, enters the
                            // parking lot.
                            joinAgoraChannel(it.agora_channel ?: "")
                        }

                        // Registers the unread badge observer; leaveLiveRoom unregisters the same
                        // instance with false.
                        NIMClient.getService(MsgServiceObserve::class.java)
                                .observeRecentContact(recentContactObserver, true)
                        roomJoined = true
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        view.showErrorDialog(msg ?: "")
                    }
                }
                )
    }

    /**
     * Creates eight placeholder seats with positions 1 to 8, so findEmptyMicIndex and
     * findMicPosByUser can turn list index i into position i + 1.
     */
    private fun initDefaultMics() {
        defaultMics = ArrayList(8)
        for (i in 1..8) {
            MicItemModel().apply {
                position = i
                user_name = String.format("", i)
                defaultMics.add(this)
            }
        }
    }

    /**
     * Zips three teardown streams (seat, vehicle passenger, parking lot), then applies
     * JoinChannelFunction with the room detail, and ends the screen through view.finishLeave.
     */
    override fun leaveLiveRoom() {
        if (roomLeft) {
            return
        }
        // Set before any async work starts, so a second call made while the first teardown is
        // still running returns at once.
        roomLeft = true

        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(recentContactObserver, false)

        // The whole teardown, including finishLeave, runs only when a room detail was loaded.
        roomDetail?.let { roomDetailData ->

            val micObservable: Observable<Boolean> =
                    if (upMicState.isOnMic()) {
                        // Seated users are removed from the server first, and downMicOnLeave then
                        // tells the channel which seats remain.
                        LobbyApi.removeMic(getRoomIdText(), userInfo?.id ?: "").map { true }.doOnNext { downMicOnLeave() }
                    } else if (upMicState.isIdle()) {
                        // Uses the same clearMic call as requestCancelWaitMic.
                        LobbyApi.clearMic(roomId).map { true }
                    } else {
                        Observable.just(true)
                    }
            val vehicleObservable = passengerExitVehicleForLeaveRoom()
            // Leaves the parking lot only when the user's decoration has a vehicle image, the same
            // condition joinAgoraChannel uses to enter it; each missing link yields just(true).
            val parkingObservable = decorateInfo?.let {
                it.vehicle?.let {
                    it.img_url?.let {
                        roomDetail?.let {
                            leaveParkingLot("lobby", it.id)
                        } ?: Observable.just(true)
                    }
                }
            } ?: Observable.just(true)
            // zip emits once all three streams have emitted, and each one maps to true. Because
            // onError and onNext both call finishLeave, the screen closes even if a teardown
            // request fails.
            Observable.zip(
                    micObservable, vehicleObservable, parkingObservable,
                    Function3 { _: Boolean, _: Boolean, _: Boolean ->
                        true
                    }).flatMap(JoinChannelFunction<Boolean, Boolean>(roomDetailData))
                    .doOnSubscribe { compositeDisposable.add(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ResultObserver<Any>() {
                        override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                            view.finishLeave()
                        }

                        override fun onNext(any: Any) {
                            view.finishLeave()
                        }
                    })

        }
    }

    /**
     * 离开房间时下麦，并把剩余麦位同步给直播间
     */
    private fun downMicOnLeave() {
        // Builds the seat list the other clients should see after this user leaves: the occupied
        // host seat (non-compere case only), then every occupied guest seat except the user's own.
        // This list is sent as a type 1003 channel message.
        val list = ArrayList<MicItemModel>()
        // The current compere aborts the running game, announces leaving the host seat and resets
        // the host score; it does not add the host seat to the list.
        if (role == FriendsRoleEnum.CURRENT_COMPERE) {
            ImMessageManager.getInstance().sendSaoLeiAbort()
            setCompere(false)
            hostScore = 0
        } else {
            view.showToasts("")
            sendCompereUpMic(userInfo?.userName ?: "", "")
            val host = hostMicItem
            if (host != null && !host.isEmpty && host.position == 0) {
                list.add(host)
            }
        }
        // Moving to the queue state makes the status listener call changeRole(false), because the
        // previous state is not idle.
        upMicState.switchToQueue()
        for (model in defaultMics) {
            if (!isSelfUser(model.user_id) && !model.isEmpty) {
                list.add(model)
            }
        }
        sendChannelMsg(1003, BaseCallBack<BaseMessageModel> { it.msg = GsonHolder.toJson(list) })
    }

    @SuppressLint("CheckResult")
    fun refreshUnreadBadge() {
        ListenRepository.fetchUnreadContactCount()
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe({ count -> view.showMessageRedIcon(if (count <= 0) View.GONE else View.VISIBLE) }, { })
    }

    /**
     * An empty or missing live banner list leaves the ad view untouched.
     */
    private fun loadAdvertisement() {
        ListenRepository.fetchAdvertisements(compositeDisposable)
                .subscribe(object : ResultObserver<AdvertisementBannerModel>() {
                    override fun onNext(advertisementBannerModel: AdvertisementBannerModel) {
                        val live = advertisementBannerModel.live
                        if (live.isNullOrEmpty()) {
                            return
                        }
                        view.showAdView(live)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String) {
                    }
                })
    }

    /**
     * Reports the local user's room role to the server; compere takes precedence over manager, and
     * a user with neither flag sends nothing.
     */
    private fun sendCompereRole() {
        var roleName: String? = null
        roomDetail?.let {
            if (it.isCompere) {
                roleName = "compere"
            } else if (it.isManager) {
                roleName = "manager"
            }
        }
        if (roleName.isNullOrEmpty()) return

        val userId = userInfo?.id ?: ""
        LobbyApi.setFriendRole(roomId, roleName ?: "", userId)
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : ResultObserver<Any>() {
                    override fun onNext(result: Any) {
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    }
                })
    }

    /**
     * Picks the avatars of the first three reward list entries for the view. Missing slots keep
     * their defaults: the first defaults to an empty string, the second and third to "1". For
     * example, with two entries the third argument stays "1".
     */
    private fun loadRewardRank() {
        LobbyApi.getRewardRank(roomId)
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : ResultObserver<RewardModel>() {
                    override fun onNext(model: RewardModel) {
                        val RewardList = model.list ?: emptyList()

                        var avatarR = ""
                        var avatarG = "1"
                        var avatarB = "1"
                        val count: Int = RewardList.size
                        if (count > 0) {
                            avatarR = RewardList[0].avatar ?: ""
                        }
                        if (count > 1) {
                            avatarG = RewardList[1].avatar ?: "1"
                        }
                        if (count > 2) {
                            avatarB = RewardList[2].avatar ?: "1"
                        }

                        view.showRewardRank(avatarR, avatarG, avatarB)
                    }

                    override fun onDataNotFound() {}

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {}
                })
    }


    /**
     * Reports the banner click for the "live" ad slot with the given id.
     */
    override fun requestAdvOnclick(id: Int) {
        ListenRepository.reportAdClick("live", id, compositeDisposable)
    }

    /**
     * 拉取麦位列表
     *
     * @param isSendMessage 是否推送给直播间
     */
    override fun requestUpMicList(isSendMessage: Boolean) {
        // Fetches the current seats and always feeds them to handleMicList. When isSendMessage is
        // true it first rebroadcasts the raw MicModel as a type 1003 channel message, which is
        // what the seat-changing calls below ask for.
        LobbyApi.getMicList(roomId)
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : ResultObserver<MicModel>() {
                    override fun onNext(micModel: MicModel) {
                        if (isSendMessage) {
                            sendMicListMsg(micModel)
                        }

                        handleMicList(micModel.list)
                    }

                    override fun onDataNotFound() {}

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {}
                })
    }

    /**
     * 取消排麦
     */
    override fun requestCancelWaitMic() {
        // onNext delegates to onDataNotFound, so an empty success and a data success both hide the
        // waiting list.
        LobbyApi.clearMic(roomId)
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : ResultObserver<Boolean>() {
                    override fun onNext(result: Boolean) {
                        onDataNotFound()
                    }

                    override fun onDataNotFound() {
                        super.onDataNotFound()
                        view.refreshPaiMaiList(false)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {}
                })
    }

    /**
     * 请求下麦
     *
     * @param userId    用户Id
     * @param userName  用户昵称
     * @param operaUser 被操作人
     */
    override fun requestDownMic(userId: String, userName: String, isHostOp: Boolean, operaUser: String?) {

        // Removes userId from its seat, then refreshes and rebroadcasts the list. When isHostOp is
        // true the local user's own state is reset: a current compere aborts the game and clears
        // the score, anyone else is announced; then upMicState moves to the queue. Otherwise the
        // removal is announced, and operaUser, if given, gets a type 1008 peer message.
        LobbyApi.removeMicChecked(getRoomIdText(), userId)
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : ResultObserver<Boolean>() {
                    override fun onNext(result: Boolean) {
                        onDataNotFound()
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        view.showToasts(msg ?: "")
                    }

                    override fun onDataNotFound() {
                        requestUpMicList(true)

                        if (isHostOp) {
                            if (role == FriendsRoleEnum.CURRENT_COMPERE) {
                                ImMessageManager.getInstance().sendSaoLeiAbort()
                                setCompere(false)
                                hostScore = 0
                            } else {
                                view.showToasts("")
                                sendCompereUpMic(userName, "")
                            }
                            upMicState.switchToQueue()
                        } else {
                            view.showToasts("")
                            sendCompereUpMic(userName, "")
                            operaUser?.let { sendMessageToPeer(it, 1008) }
                        }
                    }
                })
    }

    /**
     * 请求上麦
     *
     * @param prevStatus 麦位，-1 时取第一个空麦位
     */
    private fun requestMicState(prevStatus: Int) {
        // Takes seat prevStatus, or the first empty guest seat when it is -1. For example, with
        // positions 1 and 2 occupied and 3 empty, findEmptyMicIndex returns 3. When all eight are
        // full, -1 is passed to addMic as is.
        var micIndex = prevStatus

        if (micIndex == -1) {
            micIndex = findEmptyMicIndex()
        }

        LobbyApi.addMic(getRoomIdText(), micIndex)
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : ResultObserver<MicModel>() {
                    override fun onNext(micModel: MicModel) {
                        sendMicListMsg(micModel)

                        // Checks prevStatus rather than micIndex, so only an explicit request for
                        // position 0 makes the user compere; a -1 that resolved to a guest seat
                        // never does.
                        if (prevStatus == 0) {
                            setCompere(true)
                        } else {
                            view.showToasts("")
                            sendCompereUpMic(userInfo?.userName ?: "", "")
                        }
                        // The state switches to open mic before handleMicList, so the listener has
                        // already switched the live role when the list applies the server's real
                        // mic status.
                        upMicState.switchToOpenMic()
                        handleMicList(micModel.list)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        view.showToasts(msg ?: "")
                    }
                })
    }

    /**
     * Asks for the record-audio permission first and requests the seat only when it is granted.
     * The context must be a FragmentActivity, or the cast throws.
     */
    override fun requestUpMic(prevStatus: Int) {
        val activity = context as FragmentActivity

        PermissionRequester.requestRecordAudioPermission(activity, BaseCallBack<Boolean> { data ->
            if (data == true) {
                requestMicState(prevStatus)
            }
        })

    }

    /**
     * 修改麦位开关状态
     *
     * @param userIds      用户id集合
     * @param micStatus    状态
     * @param doByCompere  是否是房主操作
     * @param isHostOpAll  是否是房主一键操作
     */
    override fun patchMicState(userIds: List<String>, micStatus: String, doByCompere: Int, isHostOpAll: Boolean) {
        // Sends the new status for every id. On success a self operation (doByCompere 0) flips the
        // local open/mute state, notifies the channel with a NotifyMicStatusModel for the user's
        // seat, and then always refreshes and rebroadcasts the list.
        LobbyApi.updateMicStatus(roomId, userIds, micStatus, doByCompere)
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : ResultObserver<Void>() {
                    override fun onNext(result: Void) {
                        onDataNotFound()
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                        view.showToasts(msg ?: "")
                    }

                    override fun onDataNotFound() {
                        super.onDataNotFound()
                        // Self operations read only userIds[0], and the message type follows the
                        // state before the flip: 1002 when going from open to mute, 1001
                        // otherwise.
                        if (doByCompere == 0) {
                            val userId = userIds[0]
                            // findMicPosByUser gives 0 for a user who is not on a guest seat, so
                            // the host seat and the no-seat case share position 0 in this message.
                            val model: NotifyMicStatusModel = NotifyMicStatusModel.create(0, userId, "", findMicPosByUser(userId))
                            if (upMicState.isOpenMic()) {
                                upMicState.switchToMute()
                                sendChannelMsg(1002, BaseCallBack<BaseMessageModel> { it.msg = GsonHolder.toJson(model) })
                            } else {
                                upMicState.resumeOpenMic()
                                sendChannelMsg(1001, BaseCallBack<BaseMessageModel> { it.msg = GsonHolder.toJson(model) })
                            }
                        }
                        requestUpMicList(true)
                    }
                })
    }

    /**
     * 锁麦、解麦
     *
     * @param index 麦位
     * @param isLocked 麦位当前是否已锁定
     */
    override fun onLockOrOpenMic(index: Int, isLocked: Boolean) {
        // isLocked is the seat's current state, so the call always does the opposite: a locked
        // seat is unlocked and an unlocked one locked.
        if (isLocked) {
            unlockMic(index)
        } else {
            lockMic(index)
        }
    }

    /**
     * Locks the seat with the caller's host flag, shows a success toast and rebroadcasts the
     * refreshed list; empty and data successes behave the same.
     */
    private fun lockMic(position: Int) {
        LobbyApi.lockMic(roomId, position, isHostRole())
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : ResultObserver<Void>() {
                    override fun onNext(result: Void) {
                        onDataNotFound()
                    }

                    override fun onDataNotFound() {
                        ToastUtils.getInstance().show(R.string.mic_lock_success)
                        requestUpMicList(true)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {}
                })
    }

    /**
     * Mirror of lockMic with the unlock call and toast.
     */
    private fun unlockMic(position: Int) {
        LobbyApi.unlockMic(roomId, position, isHostRole())
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : ResultObserver<Void>() {
                    override fun onNext(result: Void) {
                        onDataNotFound()
                    }

                    override fun onDataNotFound() {
                        ToastUtils.getInstance().show(R.string.mic_unlock_success)
                        requestUpMicList(true)
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {}
                })
    }

    /**
     * 用户拉黑、反拉黑
     *
     * @param userInfo 用户详情
     */
    override fun doUserBlock(userInfo: LiveUserInfo) {
        // A black_id above 0 marks a user who is already blocked, so the call acts as a toggle.
        if (userInfo.black_id > 0) {
            removeBlacklist(userInfo)
        } else {
            addBlacklist(userInfo)
        }
    }

    private fun addBlacklist(liveUserInfo: LiveUserInfo) {
        // The role string sent depends only on the compere flag, so every non-compere operator is
        // sent as manager.
        val operatorRole = if (compere) "compore" else "manager"
        BlacklistRepository.addLiveBlack("lobby", operatorRole, roomId, liveUserInfo.id)
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : ResultObserver<HttpBaseModel>() {
                    override fun onNext(httpBaseModel: HttpBaseModel) {
                        // Tells the blocked user through a type 30 peer message, carrying the
                        // user's msg text.
                        sendMessageToPeer(liveUserInfo.wf_id ?: "", 30, BaseCallBack<BaseMessageModel> { m ->
                            m.msg = liveUserInfo.msg
                        })
                        view.showToasts("")
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String) {}
                })
    }

    private fun removeBlacklist(liveUserInfo: LiveUserInfo) {
        BlacklistRepository.deleteLiveBlack(liveUserInfo.black_id)
                .doOnSubscribe { }
                .subscribe(object : ResultObserver<Void>() {
                    override fun onNext(httpBaseModel: Void) {
                        // Clearing black_id lets the next doUserBlock call block the user again
                        // without reloading their info.
                        liveUserInfo.black_id = 0
                        view.showToasts("取消拉黑成功")
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String) {}
                })
    }

    /**
     * 统一处理麦位数据
     *
     * @param list 麦位信息集合
     */
    override fun handleMicList(list: List<MicItemModel>?) {
        // Rebuilds the seat view from a server list of occupied seats: guest entries replace the
        // reset placeholders in place, position 0 drives the host UI and the compere role, and the
        // local user's entry syncs upMicState.
        val micItems = getDefaultMicsList()
        // 更新wf和谁坐在这个位置的映射关系
        micPositionMap.clear()
        upMicCount = 0
        // Stays true until a position-0 entry is seen; if it is still true at the end, the host
        // seat is drawn as the empty compere placeholder.
        var hostItemCreated = true

        // With no entries every guest seat is shown reset and the host seat is handled by the
        // block at the end.
        if (list.isNullOrEmpty()) {
            view.refreshUpMic(micItems)
        } else {
            list.forEach {
                var position = it.position
                // Every listed entry is treated as occupied; wf_id keys the map used by
                // getPosByWfId.
                micPositionMap[it.wf_id] = it.position
                it.isEmpty = false
                val isSelfPosition = TextUtils.equals(it.user_id, userInfo?.id)
                val prophere = it.prop

                //每次刷新房间都重置虚拟道具的结束时间
                prophere?.resetEndTime()

                // 主麦位置
                if (position == 0) {
                    // Only the room's compere sitting on position 0 becomes CURRENT_COMPERE; a
                    // manager on position 0 keeps the role set by applyRoomDetail.
                    if (compere && isSelfPosition) {

                        if (!TextUtils.isEmpty(SpUtils.getString("game_text"))) {
                            view.setGameStyle(1)
                        }
                        role = FriendsRoleEnum.CURRENT_COMPERE

                        SpUtils.putBoolean("is_compere_up_mic", true)

                        ImMessageManager.getInstance().imHelper?.setRole(roleCode)
                        parkPresenter?.setIsCompere(isCompereRole())
                    }

                    // hostMicItem and hostScore are kept so that refreshUpMicStatus and
                    // downMicOnLeave can work without a new list.
                    view.showHostUI(it, hostScore)
                    hostMicItem = it
                    hostScore = it.score

                    hostItemCreated = false
                } else if (position > 0) {
                    // Seat positions are 1-based, so position 3 lands at index 2; a position above
                    // 8 is counted but not shown.
                    upMicCount++
                    position -= 1
                    if (position < micItems.size) {
                        micItems[position] = it
                    }
                }

                // 自己所在麦位，开闭麦状态保持一致
                if (isSelfPosition) {
                    // Keeps the local controller in line with the server status for the user's own
                    // seat, which fires the listener if the state changes.
                    val isMicOpen = it.isMicStatusOpen()

                    if (isMicOpen) {
                        upMicState.switchToOpenMic()
                    } else {
                        upMicState.switchToMute()
                    }
                }
            }

            view.refreshUpMic(micItems)
        }

        // Without a host entry, applyRoomDetail drops a former CURRENT_COMPERE back to
        // ROOM_MANAGER or NORMAL.
        if (hostItemCreated) {
            applyRoomDetail(roomDetail)
            // 更新UI-主持麦位是空闲的
            val data = MicItemModel.getCompereData()
            view.showHostUI(data, 0)
            hostMicItem = data
        }
    }

    /**
     * Resets the same objects held in defaultMics and returns that list, so handleMicList's
     * replacements go straight into defaultMics and later lookups see the server entries.
     */
    private fun getDefaultMicsList(): ArrayList<MicItemModel> {
        defaultMics.forEach { micItemModel -> micItemModel.reset() }
        return defaultMics
    }

    /**
     * Flashes the view's alpha from 1 to 0.3, then 0.5, then back to 1 over 500 ms.
     */
    private fun animateAlpha(view: View?) {
        view?.let { ObjectAnimator.ofFloat(it, "alpha", 1f, 0.3f, 0.5f, 1f).setDuration(500).start() }
    }

    /**
     * Announces joining or leaving the host seat, then calls applyRoomDetail, which always clears
     * is_compere_up_mic and resets the role to ROOM_MANAGER or NORMAL until the next mic list sets
     * it again.
     */
    private fun setCompere(isCompere: Boolean) {
        userInfo?.let {
            ImMessageManager.getInstance().sendCompereUpMic(it.userName + (if (isCompere) "" else "离开了主持位"), "")
        }

        if (isCompere) {
            view.showToasts("你已加入主持位")
        } else {
            view.showToasts("你已离开主持位")
        }

        applyRoomDetail(roomDetail)
    }

    private fun sendCompereUpMic(userName: String, text: String) {
        ImMessageManager.getInstance().sendCompereUpMic(userName + text, "")
    }

    /**
     * Returns the 1-based position of the first empty seat, or -1 when all eight are occupied.
     */
    private fun findEmptyMicIndex(): Int {
        for (i in defaultMics.indices) {
            if (defaultMics[i].isEmpty) {
                return i + 1
            }
        }
        return -1
    }

    /**
     * 根据用户id获取麦位信息
     *
     * @param userId 用户id
     * @return 麦位，未上麦时为0
     */
    private fun findMicPosByUser(userId: String?): Int {
        // Returns the 1-based guest position held by userId, or 0 when none matches.
        for (i in defaultMics.indices) {
            if (userId == defaultMics[i].user_id) {
                return i + 1
            }
        }
        return 0
    }

    override fun getPosByWfId(wfId: String?): Int {
        // "0" stands for the local user and is replaced by their wf_id; an unseated user gives -1.
        // For example, a wf_id mapped to position 2 returns 2.
        return micPositionMap[if ("0" == wfId) wfIdText else wfId] ?: -1
    }

    /**
     * Broadcasts the whole MicModel on the room channel as a type 1003 message; null is ignored.
     */
    private fun sendMicListMsg(micModel: MicModel?) {
        if (micModel != null) {
            sendChannelMsg(1003, BaseCallBack<BaseMessageModel> { it.msg = GsonHolder.toJson(micModel) })
        }
    }

    /**
     * 统一处理直播间详情数据
     *
     * @param data 直播间详情数据
     */
    private fun applyRoomDetail(data: FriendsDetailModel.DataBean?) {
        // Derives the role only from the detail flags, so calling this drops CURRENT_COMPERE, and
        // it then pushes the new role to the IM helper and park presenter.
        data?.let {
            role = if (!it.isCompere && !it.isManager) FriendsRoleEnum.NORMAL else FriendsRoleEnum.ROOM_MANAGER

            // 正常用户隐藏更多图标
            view.showOrHideMoreIcon(if (role == FriendsRoleEnum.NORMAL) View.GONE else View.VISIBLE)
        }

        ImMessageManager.getInstance().imHelper?.setRole(roleCode)
        parkPresenter?.setIsCompere(isCompereRole())
        SpUtils.putBoolean("is_compere_up_mic", false)
    }

    /**
     * Any string containing "yes" becomes "yes", and anything else, including null, becomes an
     * empty string. This is written into the detail, the role is re-derived, and a dialog tells
     * the user the outcome. The context must be an Activity.
     */
    override fun refreshRoomManagerUI(isManager: String?) {
        var isManager = isManager
        isManager = if (isManager != null && isManager.contains("yes")) "yes" else ""
        roomDetail?.is_manager = isManager
        applyRoomDetail(roomDetail)

        ImMessageManager.withImHelper(BaseCallBack<ImHelper> { imHelper ->
            imHelper.setRole(role.role)
        })

        TipDialog.create(context as Activity)
                .setContentText(if (TextUtils.equals(isManager, "yes")) "你已被设为房管" else "你已被取消房管身份")
                .setConfirmText("")
                .show()
    }

    /**
     * 刷新麦位状态
     *
     * @param isOpen 是否是开麦指令
     * @param body   消息体
     * @return 返回麦位下标，主麦为-1
     */
    override fun refreshUpMicStatus(isOpen: Boolean, body: String?): Int {
        // Applies a channel mic on/off notice to the local model. It returns -1 for the host seat
        // or the guest index: position 4 gives 3. The body must parse, because !! throws on null,
        // and a guest position outside 1 to 8 throws on the index.
        val model: NotifyMicStatusModel = GsonHolder.fromJson(body, NotifyMicStatusModel::class.java)!!
        // 返回麦位
        var pos: Int

        // 主麦
        if (model.position == 0) {
            hostMicItem?.let {
                it.mic_status = if (isOpen) "open" else "close"

                view.showHostUI(it, hostScore)
                // 自己所在麦位，开闭麦状态保持一致
                if (isSelfUser(it.user_id)) {
                    if (isOpen) {
                        upMicState.resumeOpenMic()
                    } else {
                        upMicState.switchToMute()
                    }
                }
            }
            pos = -1
        } else {
            val item = defaultMics[model.position - 1]
            item.mic_status = if (isOpen) "open" else "close"
            // Opening clears the compere-closed mark; closing stores whether the compere did it,
            // which clickMicState reads later.
            item.do_by_compere = if (isOpen) 0 else model.is_compere
            pos = model.position - 1

            if (isSelfUser(item.user_id)) {
                if (isOpen) {
                    upMicState.resumeOpenMic()
                } else {
                    upMicState.switchToMute()
                }
            }
        }

        return pos
    }

    /**
     * 绑定麦位图标与排麦
     *
     * @param iconImg     图标图片
     * @param isThreeMics 排麦时是否显示排麦图标
     */
    fun bindMicStatusIcon(iconImg: ImageView?, isThreeMics: Boolean) {
        // Registers a listener that redraws the mic button for each new status and, on the
        // transitions below, changes the live role, mute state and view state and reports the up
        // or down action.
        upMicState.registerOnStatusChangeListener(object : OnStatusChangeListener {
            override fun onNewStatusChange(previousStatus: MicStatus, currentStatus: MicStatus) {
                LogUtil.d("previousStatus" + previousStatus + " currentStatus" + currentStatus)

                // Tells the IM helper whether the user holds a seat after every status change.
                ImMessageManager.getInstance().imHelper?.setOnMic(upMicState.isOnMic())

                val resId = currentStatus.icon
                if (resId != null) {
                    iconImg?.let {
                        var vgParams: ViewGroup.LayoutParams? = it.layoutParams
                        if (vgParams == null) {
                            // Falls back to a 34 dp square when the view has no layout params yet.
                            val dp_34 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34f, it.resources.displayMetrics).toInt()
                            vgParams = ViewGroup.LayoutParams(dp_34, dp_34)
                        }

                        // 排麦状态文案需要宽撑开
                        if (upMicState.isQueued()) {
                            // Only the queued state with isThreeMics widens the button to 52 dp
                            // and shows the order image; every other case keeps it square by
                            // copying the height into the width.
                            if (isThreeMics) {
                                val dp_52 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52f, it.resources.displayMetrics).toInt()
                                vgParams.width = dp_52

                                it.setImageResource(R.drawable.btn_order)
                            } else {
                                it.setImageResource(resId)
                                vgParams.width = vgParams.height
                            }
                        } else {
                            vgParams.width = vgParams.height

                            it.setImageResource(resId)
                        }

                        it.layoutParams = vgParams
                    }

                }

                // Leaving the queue makes the user a broadcaster (muted when entering MuteState).
                // Open and mute toggle only the mic. Entering the queue from any non-idle state
                // drops the broadcaster role. Idle to open mic becomes a broadcaster directly.
                if (previousStatus is QueueState) {

                    when (currentStatus) {
                        is OpenMicState -> {
                            liveService.changeRole(true)
                            view.upMaiState(true)
                            MicActionReporter.report(true, "13", roomId)
                        }
                        is MuteState -> {
                            liveService.changeRole(true)
                            liveService.muteMic(true)
                        }
                        else -> {}
                    }

                } else if (previousStatus is OpenMicState && currentStatus is MuteState) {
                    liveService.muteMic(true)
                } else if (previousStatus is MuteState && currentStatus is OpenMicState) {
                    liveService.muteMic(false)
                } else {
                    val fromIdle = previousStatus is IdleState
                    if (!fromIdle && currentStatus is QueueState) {
                        liveService.changeRole(false)
                        view.upMaiState(false)
                        MicActionReporter.report(false, "13", roomId)
                    } else if (fromIdle && currentStatus is OpenMicState) {
                        liveService.changeRole(true)
                        view.upMaiState(true)
                        MicActionReporter.report(true, "13", roomId)
                    }
                }
            }
        })
    }

    /**
     * Looked up through ServiceRouter on every access rather than cached.
     */
    private val liveService: LiveService
        get() = ServiceRouter.getService(LiveService::class.java)

    /**
     * Routes a seat tap by seat state and role. Position 0 goes to applyMicItemClick. An empty
     * seat opens the manager dialog, unlocks, offers seat functions or falls back to the mic
     * button. An occupied seat gives hosts their dialog or an unlock, and other users their own
     * seat's dialog, a reward dialog or a locked toast.
     */
    override fun clickMicListItem(targetView: View?, data: MicItemModel) {
        val micPosition = data.position

        if (micPosition == 0) {
            // 主麦点击
            applyMicItemClick(targetView, data)
            return
        }

        val micIsLocked = TextUtils.equals(data.status, "locked")
        // 麦位为空
        if (data.isEmpty) {
            // A queued manager gets the function dialog for an empty seat before the seated-host
            // checks run.
            if (role === FriendsRoleEnum.ROOM_MANAGER && upMicState.isQueued()) {
                view.showFunctionDialog(targetView, data, true)
                return
            }

            // 房主或房管 且 已上麦
            if (isHostRole() && upMicState.isOnMic()) {
                if (micIsLocked) {
                    // 解锁麦位
                    onLockOrOpenMic(micPosition, true)
                    animateAlpha(targetView)
                } else {
                    view.showFunctionDialog(targetView, data, true, true)
                }
            } else {
                view.onCompositeMicButtonClick()
            }

            return
        }

        // For occupied seats a host tap on a locked seat unlocks it without the alpha flash used
        // for empty seats.
        if (isHostRole()) {
            if (micIsLocked) {
                // 解锁麦位
                onLockOrOpenMic(micPosition, true)
            } else {
                view.showFunctionDialog(targetView, data, false)
            }
        } else {
            // 点击自己的麦位
            if (TextUtils.equals(userInfo?.id, data.user_id)) {
                view.showFunctionDialog(targetView, data, false)
            } else if (!micIsLocked) {
                // 有人麦位，弹出打赏对话框
                view.showRewardDialog(listOf(data))
            } else {
                ToastUtils.getInstance().show(R.string.mic_lock_tip)
            }
        }
    }

    /**
     * 处理主麦点击事件
     *
     * @param targetView 点击的麦位view
     * @param data       麦位数据Model
     */
    private fun applyMicItemClick(targetView: View?, data: MicItemModel) {
        // An empty host seat is taken by the compere (requestUpMic(0)) or by a manager, who goes
        // to the first free guest seat (-1); users already seated or without a role get the mic
        // button action. An occupied host seat shows the compere's own info, or a reward dialog
        // for anyone else.
        val isSelfUser = isSelfUser(data.user_id)

        // 麦位为空
        if (data.isEmpty) {
            if (upMicState.isOnMic()) {
                view.onCompositeMicButtonClick()
            } else {
                // 房主点击主麦上主持位，房管点击主麦上第一个空麦位
                if (compere) {
                    animateAlpha(targetView)
                    requestUpMic(0)
                } else if (role == FriendsRoleEnum.ROOM_MANAGER) {
                    animateAlpha(targetView)
                    requestUpMic(-1)
                } else {
                    view.onCompositeMicButtonClick()
                }
            }
        } else {
            if (compere && isSelfUser) {
                view.showInfoDialog(data.user_id)
            } else {
                // 有人在麦位，弹出打赏对话框
                view.showRewardDialog(listOf(data))
            }
        }
    }

    /**
     * isOpen is the seat's current state, and the request asks for the opposite. Hosts may not
     * reopen a seat its user closed themselves (do_by_compere 0), and non-hosts may not reopen a
     * seat the compere closed (do_by_compere 1).
     */
    override fun clickMicState(targetMicData: MicItemModel, isOpen: Boolean) {
        val isSelfUser = isSelfUser(targetMicData.user_id)
        if (isHostRole()) {
            // 操作他人麦位时，对方自己闭的麦不能由房主打开
            if (!isSelfUser) {
                if (!isOpen && targetMicData.do_by_compere == 0) {
                    view.showToasts("对方闭了自己的麦")
                    return
                }
            }
        } else {
            // 被管理员闭麦时无法开麦
            if (!isOpen) {
                if (targetMicData.do_by_compere == 1) {
                    if (isSelfUser) {
                        view.showToasts("您已被管理员闭麦，无法开麦")
                    } else {
                        view.showToasts("该用户已被管理员闭麦，无法开麦")
                    }
                    return
                }
            }
        }
        // For example, tapping an open seat sends "close", and tapping a closed seat sends "open".
        val closeOrOpen = if (isOpen) "close" else "open"
        // 操作自己的麦位为0，否则为1
        val doBy = if (isSelfUser) 0 else 1
        // doBy is 0 for the local user's own seat and 1 for anyone else's, which selects the
        // self-operation path inside patchMicState.
        patchMicState(arrayListOf(targetMicData.user_id), closeOrOpen, doBy)
    }

    /**
     * 检查房间付费状态，已付费或付费成功后打开页面
     */
    fun payForRoom(type: Int) {
        // Checks whether the room of this type is paid; an already paid room is treated like a new
        // successful payment, and the page opens only if the presenter is still active.
        val activity = context as Activity?

        if (activity != null) {
            LivePayingPresenter(object : LivePayingProtocol.View<ILiveBean> {
                override fun onLiveHasPaid(liveBean: ILiveBean) {
                    onLivePayingSuccess(liveBean)
                }

                override fun onLivePayingFailure(errMsg: String) {
                }

                override fun onLivePayingSuccess(liveBean: ILiveBean) {
                    if (isFinished()) {
                        return
                    }
                    ServiceRouter.getService(ListenService::class.java)
                            .displayLiveOrReplayPage(type, true)
                }

            }, activity).checkHasPaid(PayRoomModel(type))
        }
    }

    /**
     * Collects the target users for a bulk switch. When allMicOpen is true it takes open, unlocked
     * seats to close; otherwise it takes closed seats the compere closed, to reopen. For example,
     * with seats 1 open, 2 locked and open, and 3 closed, the first call closes only seat 1.
     * allMicOpen flips even when no seat qualifies.
     */
    override fun hostOpAllUserMicState() {
        val userIds = ArrayList<String>()
        defaultMics.forEach {
            if (!it.isEmpty) {
                if (allMicOpen && it.isMicStatusOpen && !TextUtils.equals(it.status, "locked")) {
                    // 关闭已开麦且未锁定的麦位
                    userIds.add(it.user_id)
                } else if (!allMicOpen && !it.isMicStatusOpen && it.do_by_compere == 1) {
                    // 打开被房主闭麦的麦位
                    userIds.add(it.user_id)
                }
            }
        }

        if (userIds.isEmpty()) {
            view.showToasts("无麦位可操作")
        } else {
            patchMicState(userIds, if (allMicOpen) "close" else "open", 1, allMicOpen)
        }

        // 更新开关麦状态
        allMicOpen = !allMicOpen
    }

    /**
     * Every send method wraps the payload in a MessageModel with the current role code, wf id and
     * room id, and lets apply fill the message fields. This one publishes to the fixed
     * "wc_publish" channel, sendChannelMsg to the room's channel, and sendMessageToPeer to one
     * account.
     */
    override fun sendAllChannelMsg(type: Int, apply: BaseCallBack<BaseMessageModel>?) {
        ServiceRouter.getService(LiveService::class.java)
                .sendChannelNewMessage("wc_publish",
                        GsonHolder.toJson(MessageModel.create(type, roleCode, wfIdText, roomId, apply)))
    }

    override fun sendChannelMsg(type: Int, apply: BaseCallBack<BaseMessageModel>?) {
        ServiceRouter.getService(LiveService::class.java)
                .sendChannelNewMessage(agoraChannel,
                        GsonHolder.toJson(MessageModel.create(type, roleCode, wfIdText, roomId, apply)))
    }

    override fun sendMessageToPeer(toAccount: String, type: Int, apply: BaseCallBack<BaseMessageModel>?) {
        ServiceRouter.getService(LiveService::class.java)
                .sendPoint2PointNewMessage(toAccount,
                        GsonHolder.toJson(MessageModel.create(type, roleCode, wfIdText, roomId, apply)))
    }


    /**
     * 是否是房主或房管
     */
    fun isHostRole(): Boolean {
        // CURRENT_COMPERE and ROOM_MANAGER both count as host roles.
        return role != FriendsRoleEnum.NORMAL
    }


    /**
     * 校验房间id
     *
     * @param roomId 房间id
     * @return 房间id不为空且与当前房间不同时返回true
     */
    override fun checkRoom(roomId: String?): Boolean {
        // Empty ids and the current room's id both give false.
        return !TextUtils.isEmpty(roomId) && roomId != this.roomId
    }

    /**
     * 判断是否是当前用户
     */
    fun isSelfUser(userId: String?): Boolean {
        // TextUtils.equals treats two nulls as equal, so a null id matches while userInfo is
        // unset.
        return TextUtils.equals(userInfo?.id, userId)
    }

    /**
     * 是否是本场主持人
     */
    fun isCompereRole(): Boolean {
        return role == FriendsRoleEnum.CURRENT_COMPERE
    }

    private val roleCode: Int
        get() = role.role

    /**
     * Uses toString on a nullable value, so a missing userInfo or wf_id yields the text "null".
     */
    private val wfIdText: String
        get() = userInfo?.wf_id.toString()

    /**
     * @return 房间内用户信息
     */
    fun getUserInfo(): UserInfo? {
        return userInfo
    }

    /**
     * @return roomId
     */
    fun getRoomIdText(): String {
        return roomId
    }

    /**
     * @return 上麦人数
     */
    fun getRoomMicCount(): Int {
        return upMicCount
    }

    /**
     * @return 房间详情
     */
    fun getRoomDetailData(): FriendsDetailModel.DataBean? {
        return roomDetail
    }

    /**
     * Every parking and vehicle method from here on only forwards to parkPresenter; before the
     * join succeeds they do nothing or return the fallback value.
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

    override fun getVehicle(): Vehicle? {
        return parkPresenter?.getVehicle()
    }

    override fun attentionHostCallBack(userId: String, callBack: (Boolean) -> Unit) {
        parkPresenter?.attentionHostCallBack(userId, callBack)
    }

    override fun getAttentionStatusCallBack(userId: String, callBack: (Boolean) -> Unit) {
        parkPresenter?.getAttentionStatusCallBack(userId, callBack)
    }


    //爱车模块

    override fun requestParkingLotData() {
        parkPresenter?.requestParkingLotData()
    }

    override fun nextParkingLotData() {
        parkPresenter?.nextParkingLotData()
    }

    override fun passengerJoinVehicle(vehicle: Vehicle) {
        parkPresenter?.passengerJoinVehicle(vehicle)
    }

    override fun passengerExitVehicle(type: String?, objUserId: String?, parkId: String?) {
        parkPresenter?.passengerExitVehicle(type, objUserId, parkId)
    }

    /**
     * The Observable-returning forwards fall back to just(true) so the zip in leaveLiveRoom still
     * emits when there is no park presenter.
     */
    override fun passengerExitVehicleForLeaveRoom(): Observable<Boolean> {
        val outPutDatas = parkPresenter?.passengerExitVehicleForLeaveRoom()
        return outPutDatas ?: Observable.just(true)
    }

    override fun enterParkingLot(roomType: String?, roomId: Int) {
        parkPresenter?.enterParkingLot(roomType, roomId)
    }

    override fun leaveParkingLot(roomType: String?, roomId: Int): Observable<Boolean> {
        return parkPresenter?.leaveParkingLot(roomType, roomId) ?: Observable.just(true)
    }

    /**
     * Any non-empty batch of recent contact updates re-queries the unread count for the badge.
     */
    private val recentContactObserver = object : Observer<List<RecentContact>> {
        override fun onEvent(messages: List<RecentContact>?) {
            if (!messages.isNullOrEmpty()) {
                LogUtil.info("你有新的消息，请主要查收！")
                refreshUnreadBadge()
            }
        }
    }

    /**
     * Dispatches IM actions: a grade upgrade writes wealth_grade into the cached user and saves
     * it, vehicle actions go to the view, and game actions pick a game style, a result or an
     * animation from game_type. Null actions and unknown ones are ignored.
     */
    override fun handleAction(action: String?, map: Map<String, Any>?) {
        action ?: return

        when (action) {
            "upgrade_grade",
            "upgrade_level" ->
                if (null != map) {

                    // toString on a missing map key stores the text "null" as the grade.
                    userInfo?.let { it.label?.wealthGrade = map["wealth_grade"].toString() }
                    ServiceRouter.getService(UserService::class.java).updateUserInfo(context, userInfo)
                }


            "good_vehicle_own",
            "good_vehicle_passenger" -> view.handleAction(action, map)

            // 游戏相关消息，单独处理
            "" ->
                if (map != null) {
                    // A null game_type does nothing, the abort type resets the style, and any
                    // unlisted non-null type plays a game animation.
                    when (map["game_type"]) {
                        null -> {
                        }
                        "game_saolei_start" -> view.setGameStyle(2)
                        "" -> {
                            view.setGameStyle(0)
                            view.showGameResult(map)
                        }
                        // 扫雷结束
                        "game_saolei_abort" -> view.setGameStyle(0)
                        else -> GameAnimHelper.showGameAnimation(view, map)
                    }
                }

            else -> {
            }
        }
    }


    /**
     * History and live chat messages go to the view unchanged.
     */
    override fun handleHistoryMessage(msgs: List<ChatModel>?) {
        view.handleHistoryMessage(msgs)
    }

    override fun handleMessage(message: ChatModel?) {
        view.handleMessage(message)
    }


    /**
     * 发送用户信息消息
     */
    fun sendUserInfoMessage() {
        // Broadcasts the user's name as a type 1 room channel message; nothing is sent before
        // userInfo is loaded.
        userInfo?.let { info ->
            sendChannelMsg(1, BaseCallBack<BaseMessageModel> { m ->
                m.msg = info.userName
            })
        }
    }

    /**
     * 发送用户进场消息，有座驾时进入停车场
     */
    fun joinAgoraChannel(channelID: String) {
        // Loads the user's decorations, then sends an entry message with the serialized vehicle
        // info, posts an EventBus message, stores the decorations, and enters the parking lot when
        // the vehicle has an image.
        userInfo?.let { info ->
            val eventmessage = EventMessage()


            ListenRepository.fetchOwnDecorations(compositeDisposable).subscribe(object : ResultObserver<MineDecorateInfoModel>() {

                override fun onNext(data: MineDecorateInfoModel) {

                    var decorateString = ""
                    if (data.vehicle?.img_url != null) {
                        DecorateUserJoinInfo.create(info.userName, info.avatar, data)
                                ?.let {
                                    decorateString = GsonHolder.toJson(it)
                                    eventmessage.data = GsonHolder.toJson(it)
                                }
                    }

                    // 进场消息每个频道60秒内只发一次
                    val endTime = TimestampCache.cooldowns[channelID]
                    // The cooldown is kept in seconds per channel. For example, an entry at t =
                    // 1000 stores 1060, so any call before 1060 skips the entry and vehicle
                    // messages.
                    if (endTime == null || endTime < System.currentTimeMillis() / 1000) {
                        sendChannelMsg(27, BaseCallBack<BaseMessageModel> { m ->
                            m.decorate = decorateString
                        })
                        TimestampCache.cooldowns[channelID] = System.currentTimeMillis() / 1000 + 60
                        if (data.vehicle != null && data.vehicle.name != null) {
                            ImMessageManager.getInstance().sendNxlMessage(
                                    info.userName + "" + data.vehicle.name + "")
                        }
                    }
                    // The EventBus message is posted on every call, even when the cooldown
                    // suppressed the channel message; its data holds the vehicle info only when it
                    // was built.
                    eventmessage.sender = this
                    eventmessage.type = 10042
                    EventBusUtils.post(eventmessage)

                    decorateInfo = data
                    if (data.vehicle?.img_url != null) {

                        // roomId must be numeric here, or toInt throws NumberFormatException.
                        enterParkingLot("lobby", roomId.toInt())


                    }
                }

                override fun onError(httpErrCode: Int, code: Int, msg: String?) {}

            })

        }
    }

    /**
     * The join result callback is accepted and ignored.
     */
    override fun enterCallBack(success: Boolean) {
    }


}
