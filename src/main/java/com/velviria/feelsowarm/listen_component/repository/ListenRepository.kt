/*
 * Wraps the live-room HTTP endpoints as RxJava requests: cross-room mic pairing, vehicle parking
 * spots, following, manager lists, battles, ad banners and the egg activity. Each method builds a
 * URL with HttpApi.getApiUrl, fills an HttpParams, configures an RxRequest builder and returns the
 * Observable for the decoded response type. The one exception is reportAdClick, which subscribes
 * itself and returns nothing. The object holds no state of its own. Some methods fix
 * subscribeOn(io) and observeOn(main), while others, such as the parking and follow calls, leave
 * thread choice to the caller. Methods that take a CompositeDisposable register each subscription
 * in it, so disposing that composite cancels their in-flight requests.
 */
package com.velviria.feelsowarm.listen_component.repository

import anet.channel.util.Utils
import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.bean.RoomBattleModel
import com.velviria.feelsowarm.base.bean.RoomLinkMicDetailModel
import com.velviria.feelsowarm.base.bean.StateResult
import com.velviria.feelsowarm.base.bean.TokenListModel
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.http.HttpBaseModel
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.database.entity.user.MineDecorateInfoModel
import com.velviria.feelsowarm.listen_component.bean.AdvertisementBannerModel
import com.velviria.feelsowarm.listen_component.bean.FriendManagementModel
import com.velviria.feelsowarm.listen_component.bean.ListenDataModel
import com.velviria.feelsowarm.listen_component.bean.LiveManagementModel
import com.velviria.feelsowarm.listen_component.bean.ParkingLotModel
import com.velviria.feelsowarm.listen_component.bean.RoomManagementData
import com.velviria.feelsowarm.listen_component.bean.SmashGoldenEggConfigModel
import com.velviria.feelsowarm.listen_component.bean.SmashGoldenEggGiftModel
import com.velviria.feelsowarm.listen_component.bean.SmashGoldenEggResultModel
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

object ListenRepository {

    /**
     * 获取对麦列表
     */
    fun fetchLiveMicList(page: Int, liveId: Int): Observable<ListenDataModel> {
        // The page is always sent, but live_id is sent only when liveId is non-zero, so 0 means
        // "no room filter"; for example page=2, liveId=0 sends only page=2, while liveId=15 also
        // sends live_id=15.
        val url = HttpApi.getApiUrl("/live/stride/mic/live/list")
        val params = HttpParams()
        params.put("page", page)
        if (liveId != 0) {
            params.put("live_id", liveId)
        }
        // The request runs on the IO scheduler and emissions are delivered on the Android main
        // thread, so subscribers can touch views directly in their callbacks.
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .get(ListenDataModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取对麦详情
     */
    fun fetchLinkMicDetail(strideId: Int): Observable<RoomLinkMicDetailModel> {
        // The stride id is part of the path rather than a parameter; updateMicAction posts to this
        // same path to change the pairing's state.
        val url = HttpApi.getApiUrl("/live/stride/mic/$strideId")
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .build()
                .get(RoomLinkMicDetailModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 取消连麦
     */
    fun cancelLinkMic(id: String): Observable<Boolean> {
        val url = HttpApi.getApiUrl("/company/linkmic/cancel")
        val params = HttpParams()
        params.put("id", id)
        // Any error from the POST is replaced by a single emission of true, so a subscriber cannot
        // tell a failed cancel from a successful one by the value alone.
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(Boolean::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(ObservableSource<Boolean> { it.onNext(true) })

    }

    /**
     * 跨房间连麦
     */
    fun fetchStrideMic(fromLiveId: Int, toLiveId: Int): Observable<RoomLinkMicDetailModel> {
        // Both room ids are sent as form parameters; the response is decoded into the same detail
        // model that fetchLinkMicDetail returns.
        val url = HttpApi.getApiUrl("/live/stride/mic")
        val params = HttpParams()
        params.put("from_live_id", fromLiveId)
        params.put("to_live_id", toLiveId)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(RoomLinkMicDetailModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 更新对麦状态
     */
    fun updateMicAction(strideId: Int, action: String): Observable<Void> {
        // Uses the same per-stride path as fetchLinkMicDetail, but sends a POST carrying the
        // action string; Void means the body is not decoded into a value.
        val url = HttpApi.getApiUrl("/live/stride/mic/$strideId")
        val params = HttpParams()
        params.put("action", action)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 发车
     */
    fun parkVehicle(roomType: String?, roomId: Int): Observable<Void> {
        // This method sets no schedulers, so the subscriber decides which thread performs the
        // request and which receives the result.
        val url = HttpApi.getApiUrl("/good/vehicle/park")
        val params = HttpParams()
        params.put("room_type", roomType)
        params.put("room_id", roomId)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(Void::class.java)
    }
    /**
     * 校验停车位状态，返回是否成功
     */
    fun queryParkStatus(roomType: String?, roomId: Int): Observable<Boolean> {
        // Shares the /good/vehicle/park URL with parkVehicle but uses PATCH, turns off the
        // builder's error display, and reduces the response to a boolean. Only a body code of
        // exactly 200 maps to true; for example, code 403 maps to false.
        val url = HttpApi.getApiUrl("/good/vehicle/park")
        val params = HttpParams()
        params.put("room_type", roomType)
        params.put("room_id", roomId)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .setShowError(false)
                .build()
                .patch(HttpBaseModel::class.java)
                .map { it.code == 200 }
    }

    /**
     * 获取车位列表
     */
    fun fetchParkingLot(type: String?, roomId: String?, lotId: String? = null): Observable<ParkingLotModel> {
        // The room id is a String here, while parkVehicle and queryParkStatus take an Int for the
        // same room_id parameter.
        val url = HttpApi.getApiUrl("/good/vehicle/park/index")
        val params = HttpParams()
        params.put("room_type", type)
        params.put("room_id", roomId)

        // A null or empty lotId omits park_id entirely, rather than sending an empty value.
        if (!lotId.isNullOrEmpty()) {
            params.put("park_id", lotId)
        }

        // This is the only request in this object built with setUnwrapData(true). No schedulers
        // are applied, so threading is left to the caller.
        return RxRequest
                .builder
                .create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .setUnwrapData(true)
                .build()
                .get(ParkingLotModel::class.java)
    }

    /**
     * 停靠车位
     */
    fun updatePassenger(type: String?, userId: String?, parkId: String?, showError: Boolean): Observable<Boolean> {
        // Unlike queryParkStatus, which always passes false, this passes the caller's showError
        // flag through to the builder.
        val url = HttpApi.getApiUrl("/good/vehicle/passenger")
        val params = HttpParams()
        params.put("type", type)
        params.put("obj_user_id", userId)
        params.put("park_id", parkId)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .setShowError(showError)
                .build()
                .patch(HttpBaseModel::class.java)
                .map {
                    // Only a response body whose code is 200 counts as success; any other code
                    // emits false rather than an error.
                    it.code == 200
                }
    }

    /**
     * 退出对车
     */
    fun exitParkingLot(vehicle: Vehicle): Observable<Boolean> {
        // Uses the same passenger URL as updatePassenger but with POST, sending only the park id
        // taken from the given Vehicle.
        val url = HttpApi.getApiUrl("/good/vehicle/passenger")
        val params = HttpParams()
        params.put("park_id", vehicle.parkId)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(HttpBaseModel::class.java)
                .map { it.code == 200 }

    }

    /**
     * 关注用户
     */
    fun followUser(wantAttentionPeopleUserId: String): Observable<StateResult> {
        // Sends a POST with the target user id under follow_uid; fetchFollowStatus uses the same
        // parameter name with a GET to a status path.
        val url = HttpApi.getApiUrl("/interaction/follow")
        val params = HttpParams()
        params.put("follow_uid", wantAttentionPeopleUserId)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(StateResult::class.java)
    }

    /**
     * 检测关注状态
     */
    fun fetchFollowStatus(follow_uid: String): Observable<StateResult> {
        val url = HttpApi.getApiUrl("/interaction/follow/status")
        val params = HttpParams()
        params.put("follow_uid", follow_uid)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .get(StateResult::class.java)
    }

    /**
     * 开始拨号
     */
    fun startDialing(conversation_id: String): Observable<Void> {
        // The action is always "start"; the conversation id is passed through unchanged.
        val url = HttpApi.getApiUrl("/company/conversation/dialing")
        val params = HttpParams()
        params.put("action", "start")
        params.put("conversation_id", conversation_id)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 批量拉取 Agora token
     */
    fun fetchAgoraTokens(selfCnName: String, targetCnName: String, targetUid: String): Observable<TokenListModel> {
        val url = HttpApi.getApiUrl("/live/agora/token/batch")
        // The tokens are requested as one JSON-encoded list under a single "data" parameter. The
        // first entry is the caller's own channel with uid "0", and the second is the target
        // channel with the target uid. For example, selfCnName "a", targetCnName "b" and targetUid
        // "42" produce two objects, {channelName a, uid 0} and {channelName b, uid 42}. The key
        // order inside each object follows HashMap and is not fixed.
        val data = ArrayList<Map<String, String>>()
        val map1 = HashMap<String, String>()
        map1.put("channelName", selfCnName)
        map1.put("uid", "0")
        data.add(map1)

        val map2 = HashMap<String, String>()
        map2.put("channelName", targetCnName)
        map2.put("uid", targetUid)
        data.add(map2)

        val params = HttpParams()
        params.put("data", GsonHolder.toJson(data))
        // This method sets no schedulers, so the caller picks the threads for the request and the
        // result.
        return RxRequest.builder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .get(TokenListModel::class.java)
    }

    /**
     * 拉取好友大厅管理员列表
     */
    fun fetchFriendManagers(live_id: String): Observable<List<RoomManagementData>> {
        val url = HttpApi.getApiUrl("/live/lobby/friend/manager")
        val params = HttpParams()
        // The live_id argument is sent under the parameter name "id".
        params.put("id", live_id)
        return RxRequest.builder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .get(FriendManagementModel::class.java)
                .map {
                    // If either the wrapper's data or its list is null, the stream emits an empty
                    // list, so subscribers never receive null here.
                    it.data?.list
                            ?: emptyList()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 拉取直播管理员列表
     */
    fun fetchLiveManagers(): Observable<List<RoomManagementData>> {
        val url = HttpApi.getApiUrl("/live/manager/index")
        // No parameters are added; the empty HttpParams is still passed to the builder.
        val params = HttpParams()
        return RxRequest.builder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .get(LiveManagementModel::class.java)
                .map {
                    // A null data field becomes an empty list, which keeps the emitted value
                    // non-null.
                    it.data
                            ?: emptyList()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 直播管理员
     */
    fun addManager(manager_uid: String): Observable<Void> {
        val url = HttpApi.getApiUrl("/live/manager")
        val params = HttpParams()
        // Sends manager_uid with a DELETE request to /live/manager; the response is not decoded
        // into a value.
        params.put("manager_uid", manager_uid)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .delete(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 更新好友大厅管理员
     */
    fun updateFriendManager(lobby_id: String, manager_uid: String, action: String): Observable<Void> {
        val url = HttpApi.getApiUrl("/live/lobby/friend/manager")
        val params = HttpParams()
        // The action string selects the operation at the server; this POST goes to the same URL
        // that fetchFriendManagers reads with a GET.
        params.put("action", action)
        params.put("lobby_id", lobby_id)
        params.put("manager_uid", manager_uid)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 发起战火
     */
    fun fetchBattle(micId: Int): Observable<RoomBattleModel> {
        val url = HttpApi.getApiUrl("/live/battle")
        val params = HttpParams()
        // Starts a battle for the given mic id and decodes the response into a RoomBattleModel.
        params.put("mic_id", micId)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(RoomBattleModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 结束战火
     */
    fun endBattle(battleId: Int): Observable<Void> {
        val url = HttpApi.getApiUrl("/live/battle/end")
        val params = HttpParams()
        // Only the battle id is sent; Void means no response value is decoded.
        params.put("battle_id", battleId)
        return RxRequest.builder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取聊天最近联系人未读计数
     */
    fun fetchUnreadContactCount(): Observable<Int> {
        // Makes no HTTP call here; it gets MsgCenterService through ServiceRouter and only adds IO
        // and main-thread scheduling to that service's unread-count stream.
        return ServiceRouter.getService(MsgCenterService::class.java)
                .fetchPureContactMsgUnreadCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 拉取装扮信息
     */
    fun fetchOwnDecorations(composite: CompositeDisposable): Observable<MineDecorateInfoModel> {
        val url = HttpApi.getApiUrl("/good/decoration/own")
        return RxRequest.builder
                .create(Utils.context)
                .setUrl(url)
                .build()
                .get(MineDecorateInfoModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Every subscription's Disposable is added to the caller's composite, so
                    // disposing the composite cancels the request. Each new subscribe adds another
                    // entry.
                    composite.add(it)
                }
    }

    /**
     *  获取广告banner位的数据
     */
    fun fetchAdvertisements(composite: CompositeDisposable): Observable<AdvertisementBannerModel> {
        val url = HttpApi.getApiUrl("/index/v3/ads")
        // Error display is turned off for this banner request, so a failed load produces no
        // default error feedback from the builder.
        return RxRequest.builder.create(Utils.context)
                .setUrl(url)
                .setShowError(false)
                .build()
                .get(AdvertisementBannerModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    composite.add(it)
                }
    }

    /**
     *  点击广告位上报
     */
    fun reportAdClick(type: String, id: Int, composite: CompositeDisposable) {
        val url = HttpApi.getApiUrl("/index/ads/click")
        val params = HttpParams()
        params.put("type", type)
        params.put("ad_id", id)

        // The method subscribes on its own, so calling it immediately sends the click report.
        // There is no return value for the caller to observe.
        RxRequest.builder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .setShowError(false)
                .build()
                .patch(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The subscription is tied to the caller's composite, so disposing it before
                    // the PATCH completes cancels the report.
                    composite.add(it)
                }
                .subscribe(object : ResultObserver<Void>() {
                    // Both callbacks are empty: success and failure of the click report are
                    // silently ignored.
                    override fun onError(httpErrCode: Int, code: Int, msg: String?) {}
                    override fun onNext(t: Void) {}
                })
    }

    /**
     * 砸蛋活动奖项配置
     */
    fun fetchEggConfig(): Observable<SmashGoldenEggConfigModel.DataBean> {
        val url = HttpApi.getApiUrl("/activity/egg/config")
        return RxRequest.builder
                .create(BaseApplication.getApplication())
                .setUrl(url)
                .build()
                .get(SmashGoldenEggConfigModel::class.java)
                .map {
                    // Only the inner data bean is emitted. If data is null, RxJava 2's map rejects
                    // the null value and the stream ends with an error instead of an emission.
                    it.data
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 砸蛋活动礼物配置
     */
    fun fetchEggGift(): Observable<SmashGoldenEggGiftModel.DataBean> {
        val url = HttpApi.getApiUrl("/activity/egg/gift")
        return RxRequest.builder
                .create(BaseApplication.getApplication())
                .setUrl(url)
                .build()
                .get(SmashGoldenEggGiftModel::class.java)
                .map {
                    // As with fetchEggConfig, a null data field ends the stream in an error
                    // because map cannot emit null.
                    it.data
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 执行砸蛋操作
     */
    fun startEggSmash(lobby_id: String, chatroom_id: String, hammer_type: String, multiple: Int): Observable<SmashGoldenEggResultModel.DataBean> {
        val url = HttpApi.getApiUrl("/activity/egg/start")
        val params = HttpParams()
        params.put("chatroom_id", chatroom_id)
        params.put("lobby_id", lobby_id)
        params.put("hammer_type", hammer_type)
        // The multiplier is sent as an integer alongside the room ids and hammer type; the
        // result's data bean is unwrapped below the same way as in the config calls.
        params.put("multiple", multiple)

        return RxRequest.builder
                .create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(SmashGoldenEggResultModel::class.java)
                .map {
                    it.data
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
