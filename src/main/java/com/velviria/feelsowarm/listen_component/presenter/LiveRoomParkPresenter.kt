/*
 * Presenter for a live room's parking lot: it pages through parked vehicles, tracks whether the
 * current user is riding in another user's vehicle, and follows or checks the follow status of a
 * user. Each request comes from ListenRepository and runs through RxSchedulers.transformer(). Most
 * subscriptions are added to the shared compositeDisposable, so whoever owns it can cancel them.
 * Passenger state (isPassenger, vehicle) changes on server events passed to isActionPassenger and
 * on the results of join and exit requests, which share a 500 ms throttle kept in lastActionTime.
 * nextParkingLotData pages from the model stored by requestParkingLotData, so that method has to
 * run first.
 */
package com.velviria.feelsowarm.listen_component.presenter

import android.text.TextUtils
import com.velviria.feelsowarm.base.bean.StateResult
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.kt.runOnUiThread
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.rx.RxSchedulers
import com.velviria.feelsowarm.base.util.RouterUtil
import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.database.entity.user.UserInfo
import com.velviria.feelsowarm.listen_component.bean.ParkingLotModel
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import com.velviria.feelsowarm.listen_component.repository.ListenRepository
import com.velviria.feelsowarm.service.listen.ListenService
import com.velviria.feelsowarm.service.user.UserService
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import oms.mmc.util.LogUtil

class LiveRoomParkPresenter(private val room_type: String, private val room_id: String, private val compositeDisposable: CompositeDisposable, private val view: LiveRoomParkProtocol.View) : LiveRoomParkProtocol.Presenter {
    /**
     * True while the current user counts as riding in vehicle; set by an "aboard" event or a
     * successful join, cleared by "down_user"/"down_own" events or a successful own exit.
     */
    private var isPassenger = false
    private var vehicle: Vehicle? = null
    private var parkingLotModel: ParkingLotModel? = null
    /**
     * Millisecond time of the last join/exit request start or result; join and exit calls within
     * 500 ms of it are dropped.
     */
    private var lastActionTime = 0L

    override fun setIsCompere(isCompere: Boolean) {
        RouterUtil.getServer(ListenService::class.java).setIsCompere(isCompere)
    }

    override fun isActionPassenger(status: String?, objUserId: String?, vehicle: Vehicle) {
        val userInfo: UserInfo? = RouterUtil.getServer(UserService::class.java).userInfo
        val id: String = userInfo?.id ?: ""
        // Events about other users are ignored. With no logged-in user the id is "", so only an
        // objUserId of "" would get through.
        if (id != objUserId) {
            return
        }

        // Stored before the status check, so an unrecognised status still replaces vehicle but
        // leaves isPassenger unchanged.
        this.vehicle = vehicle
        when (status) {
            "aboard" -> {
                isPassenger = true
                showToastMessage("你已乘坐${vehicle.userName}的${vehicle.decName}")
            }

            "down_user" -> {
                isPassenger = false
                this.vehicle = null
                showToastMessage("你已离开${vehicle.userName}的${vehicle.decName}")
            }

            "down_own" -> {
                isPassenger = false
                this.vehicle = null
                showToastMessage("你已被车主踢下车")
            }
        }
        // Every event that reaches this point clears the park id held by ListenService, whatever
        // its status.
        RouterUtil.getServer(ListenService::class.java).setParkId("")
    }

    //<editor-fold desc="Toast">
    private fun showToastMessage(msg: String) {
        val application = BaseApplication.getApplication()
        application.runOnUiThread { ToastUtils.getInstance().show(msg) }
    }
    //</editor-fold>

    override fun getIsPassenger(): Boolean {
        return isPassenger
    }

    override fun getVehicle(): Vehicle? {
        return vehicle
    }

    //<editor-fold desc="Attention">
    override fun attentionHostCallBack(user_id: String, callBack: (attentionOrUnAttention: Boolean) -> Unit) {
        val followUser = ListenRepository.followUser(user_id)
        val resultObservable = followUser.compose(RxSchedulers.transformer())
        // Adding the subscription to compositeDisposable lets the owner cancel the request when it
        // disposes the composite.
        val observerable = resultObservable.doOnSubscribe { compositeDisposable.add(it) }
        val resultObserver = AttentionHostObserver(callBack)
        observerable.subscribe(resultObserver)
    }

    class AttentionHostObserver(private val callBack: (attentionOrUnAttention: Boolean) -> Unit) : ResultObserver<Any>() {
        override fun onNext(o: Any) {
            // The response is cast to StateResult, and its isStateActive flag is passed to the
            // callback as the new follow state.
            val statuResult: StateResult = o as StateResult
            callBack.invoke(statuResult.isStateActive)
        }

        override fun onError(httpErrCode: Int, code: Int, msg: String?) {
            LogUtil.log("[LiveRoomPresenter] attentionHostCallBack onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
        }

    }

    override fun getAttentionStatusCallBack(user_id: String, callBack: (isAttention: Boolean) -> Unit) {
        val fetchFollowStatus = ListenRepository.fetchFollowStatus(user_id)
        val resultObservable = fetchFollowStatus.compose(RxSchedulers.transformer())
        val observable = resultObservable.doOnSubscribe { compositeDisposable.add(it) }
        val resultObserver = AttentionStatusObserver(callBack)
        observable.subscribe(resultObserver)
    }

    class AttentionStatusObserver(private val callBack: (isAttention: Boolean) -> Unit) : ResultObserver<Any>() {
        override fun onNext(o: Any) {
            // isStateActive is reported as whether the user is currently followed.
            val stateResult = o as StateResult
            callBack.invoke(stateResult.isStateActive)
        }

        override fun onError(httpErrCode: Int, code: Int, msg: String?) {
            LogUtil.log("[LiveRoomPresenter] attentionHostCallBack onError, httpErrCode: $httpErrCode , msg: ${msg ?: ""}")
        }

    }
    //</editor-fold>

    //<editor-fold desc="停车厂">
    override fun requestParkingLotData() {
        val parkingLot = ListenRepository.fetchParkingLot(room_type, room_id)
        val resultOb = parkingLot.compose(RxSchedulers.transformer())
        val observable = resultOb.doOnSubscribe {
            compositeDisposable.add(it)
        }
        val observer = object : ResultObserver<Any>() {
            override fun onNext(o1: Any) {
                val newParkingLotModel = o1 as ParkingLotModel
                // Each first-page load replaces any earlier model, so paging starts over from this
                // page.
                parkingLotModel = newParkingLotModel
                parkingLotModel?.noMoreData = newParkingLotModel.isNoMoreData()
                val model = parkingLotModel
                // The view gets the same object that later pages are appended to.
                view.setParkingLotData(model!!)
            }

            override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                LogUtil.log("[LiveRoomPresenter] requestParkingLotData onError")
            }
        }
        observable.subscribe(observer)
    }

    override fun nextParkingLotData() {
        // No request is made when no first page is stored, when the stored model has noMoreData
        // set, or when its list is null or empty.
        var pairVar = parkingLotModel ?: return
        if (pairVar.noMoreData) {
            return
        }

        val list = pairVar.list
        if (list.isNullOrEmpty()) {
            return
        }

        // getLastParkId of the stored model is passed as the paging cursor for the next page.
        val parkingLot = ListenRepository.fetchParkingLot(room_type, room_id, pairVar.getLastParkId())
        val resultOb = parkingLot.compose(RxSchedulers.transformer())
        val observable = resultOb.doOnSubscribe {
            compositeDisposable.add(it)
        }
        observable.subscribe(ParkingLotAppendConsumer(pairVar, this), NextParkingErrorConsumer)
    }

    private class ParkingLotAppendConsumer(val parkingLot: ParkingLotModel, val presenter: LiveRoomParkPresenter) : Consumer<Any> {
        override fun accept(o: Any) {
            appendParkingLotData(o as ParkingLotModel)
        }

        /**
         * The new page's items are appended to the stored model's list in place, so the next
         * call's getLastParkId continues from the new end. The view gets only the new page,
         * carrying the stored model's updated noMoreData flag. A response with a null list updates
         * nothing.
         */
        private fun appendParkingLotData(model: ParkingLotModel) {
            val list = model.list ?: return
            parkingLot.list?.addAll(list)
            parkingLot.noMoreData = parkingLot.isNoMoreData()
            model.noMoreData = parkingLot.noMoreData
            presenter.view.addParkingLotData(model)
        }
    }

    private object NextParkingErrorConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            handleError(t as Throwable)
        }

        private fun handleError(t: Throwable) {
            LogUtil.log("[LiveRoomPresenter] nextParkingLotData onError")
        }
    }
    //</editor-fold>

    //<editor-fold desc="停车">
    override fun passengerJoinVehicle(vehicle: Vehicle) {
        // Drops taps that come too fast. For example, with lastActionTime at 700 and a call at
        // 1000, the gap of 300 is below 500, so the call returns.
        if (System.currentTimeMillis() - lastActionTime < 500) {
            return//过滤操作
        }

        val exitParkingLot = ListenRepository.exitParkingLot(vehicle)
        // The time is stamped both at subscription and at the result, so the 500 ms window also
        // counts from when the request finishes or fails.
        val doorOb = exitParkingLot.doOnSubscribe { lastActionTime = System.currentTimeMillis() }
        val mainOb = doorOb.compose(RxSchedulers.transformer())
        val observable = mainOb.subscribe(Consumer { success ->
            lastActionTime = System.currentTimeMillis()
            // Only a true result marks the user as a passenger of this vehicle; false leaves the
            // state as it was.
            if (success) {
                isPassenger = true
                this@LiveRoomParkPresenter.vehicle = vehicle
            }
        }, Consumer {
            lastActionTime = System.currentTimeMillis()
            LogUtil.log("[LiveRoomPresenter] passengerJoinVehicle onError")
        })
        compositeDisposable.add(observable)
    }

    override fun passengerExitVehicle(type: String?, obj_user_id: String?, park_id: String?) {
        if (System.currentTimeMillis() - lastActionTime < 500) {
            return
        }

        // Subscribed with no handlers; errors never reach the subscriber because
        // exitVehicleRequest replaces them with true.
        exitVehicleRequest(type, obj_user_id, park_id, true).subscribe()
    }

    private fun exitVehicleRequest(type: String?, objUserId: String?, parkId: String?, closePk: Boolean = false): Observable<Boolean> {
        val exitRequest = ListenRepository.updatePassenger(type, objUserId, parkId, closePk)
        val mainOb = exitRequest.compose(RxSchedulers.transformer())
        val doorOb = mainOb.doOnSubscribe {
            lastActionTime = System.currentTimeMillis()
            compositeDisposable.add(it)
        }
        val exitOb = doorOb.doOnNext {
            lastActionTime = System.currentTimeMillis()
            // A successful "down_user" exit is the user leaving, so passenger state is cleared;
            // any other type is treated as removing someone else, and a toast confirms it.
            if (it) {
                if (type == "down_user") {
                    isPassenger = false
                    vehicle = null
                } else {
                    showToastMessage("已成功踢走")
                }
            }
        }
        //失败时也返回 true
        val errorOb = exitOb.onErrorResumeNext(ObservableSource<Boolean> {
            lastActionTime = System.currentTimeMillis()
            it.onSubscribe(Disposables.empty())
            it.onNext(true)
            it.onComplete()
            LogUtil.log("[LiveRoomPresenter] passengerExitVehicle onError")
        })
        return errorOb
    }

    override fun passengerExitVehicleForLeaveRoom(): Observable<Boolean> {
        val userInfo = RouterUtil.getServer(UserService::class.java).userInfo
        val userId = userInfo?.id
        val parkId = RouterUtil.getServer(ListenService::class.java).parkId
        val listenService = RouterUtil.getServer(ListenService::class.java)
        // If ListenService holds a park id and notNeedPre is set, true is emitted without a
        // request. If a park id is held without that flag, a "down_user" exit is sent for it, and
        // the id is cleared when the Observable is built, not when it is subscribed. With no park
        // id, a passenger with a stored vehicle exits that vehicle's parkId, and in every other
        // case true is emitted.
        val parkObservable = if (!TextUtils.isEmpty(parkId)) {
            if (listenService.notNeedPre) {
                Observable.just(true)
            } else {
                // The returned Observable is cold; the exit request runs only when the caller
                // subscribes.
                exitVehicleRequest("down_user", userId, parkId, closePk = false).also {
                    listenService.setParkId("")
                }
            }
        } else {
            if (isPassenger) {
                vehicle?.let { exitVehicleRequest("down_user", userId, it.parkId, false) } ?: Observable.just(true)
            } else {
                Observable.just(true)
            }
        }

        return parkObservable
    }

    override fun enterParkingLot(room_type: String?, room_id: Int) {
        val closePk = ListenRepository.parkVehicle(room_type, room_id)
        val mainOb = closePk.compose(RxSchedulers.transformer())
        // The success value is not used; errors are only logged.
        val observable = mainOb.subscribe(EnterSuccessConsumer, EnterErrorConsumer)
        compositeDisposable.add(observable)
    }

    private object EnterSuccessConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            // The value is cast to Void?, so only a null emission passes the cast.
            handleSuccess(t as Void?)
        }

        private fun handleSuccess(t: Void?) {
        }
    }

    private object EnterErrorConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            handleError(t as Throwable)
        }

        private fun handleError(t: Throwable) {
            LogUtil.log("[LiveRoomPresenter] enterParkingLot onError")
        }
    }

    override fun leaveParkingLot(room_type: String?, room_id: Int): Observable<Boolean> {
        // Queries the user's own park status for the room; the Boolean result is left to the
        // caller, who must subscribe.
        val queryParkStatus = ListenRepository.queryParkStatus(room_type, room_id)
        val resultObservable = queryParkStatus.compose(RxSchedulers.transformer())
        val consumer = Consumer<Disposable> { compositeDisposable.add(it) }
        val onSubscribe = resultObservable.doOnSubscribe(consumer)
        // A failed query emits true and completes instead of an error, so callers see the same
        // value as on a true response.
        return onSubscribe.onErrorResumeNext(JustTrueSource)
    }

    /**
     * Emits a single true and completes; the empty disposable satisfies onSubscribe, as nothing
     * has to be cancelled.
     */
    private object JustTrueSource : ObservableSource<Boolean> {
        override fun subscribe(observer: Observer<in Boolean>) {
            observer.onSubscribe(Disposables.empty())
            observer.onNext(true)
            observer.onComplete()
        }
    }
    //</editor-fold>

}
