/*
 * Exposes the lobby's friend-detail, mic-seat, reward-rank and role endpoints as RxJava
 * Observables. Each method builds a fresh RxRequest from a path resolved by HttpApi.getApiUrl and
 * its own HttpParams. Chains subscribe on the io scheduler and deliver on the Android main thread.
 * removeMicChecked and clearMic post for a String reply and map it to a Boolean through
 * RemoveMicMapper or ClearMicMapper, which yield true for any reply string. Seat positions go out
 * as integers. Compere flags are sent as integers in some methods and as "1"/"0" strings in
 * addMic. No state is shared between calls.
 */
package com.velviria.feelsowarm.listen.conversation

import anet.channel.util.Utils
import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.bean.StateResult
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.friends.model.FriendsDetailModel
import com.velviria.feelsowarm.friends.model.MicModel
import com.velviria.feelsowarm.friends.model.RewardModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * lobby 大厅 相关
 */
object LobbyApi {
    /**
     * Unlike the other methods, this one builds on BaseApplication's context and unwraps the
     * response, returning only its data field.
     */
    fun getFriendDetail(id: String): Observable<FriendsDetailModel.DataBean> {
        val url = HttpApi.getApiUrl("/live/lobby/friend/" + id)
        // 创建 请求
        val rxRequest = RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
                .setUrl(url)
                .build()

        // 请求获取 数据
        return rxRequest.get(FriendsDetailModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.data }
    }

    fun getMicList(channelId: String): Observable<MicModel> {
        val url = HttpApi.getApiUrl("/live/lobby/upmic/list/" + channelId)
        val params = HttpParams()
        // The page parameter is fixed at 1 whatever the caller wants.
        params.put("page", 1)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .get(MicModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getRewardRank(channelId: String) : Observable<RewardModel> {
        val url = HttpApi.getApiUrl("/ncoin/reward/rank/day")
        val params = HttpParams()
        // The object type is the fixed string "13"; only obj_id changes with the channel.
        params.put("obj_type", "13")
        params.put("obj_id", channelId)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .get(RewardModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun removeMic(lobbyId: String, mic_user_id: String): Observable<Void> {
        val url = HttpApi.getApiUrl("/live/lobby/upmic/remove")
        val params = HttpParams()
        params.put("lobby_id", lobbyId)
        params.put("mic_user_id", mic_user_id)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .post(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Uses the same endpoint and parameters as removeMic, but reads the body as a String and maps
     * it to true, so subscribers get a Boolean instead of Void.
     */
    fun removeMicChecked(lobbyId: String, mic_user_id: String): Observable<Boolean> {
        val url = HttpApi.getApiUrl("/live/lobby/upmic/remove")
        val params = HttpParams()
        params.put("lobby_id", lobbyId)
        params.put("mic_user_id", mic_user_id)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .post(String::class.java)
                .map { RemoveMicMapper.apply(it)}
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun addMic(lobbyId: String, position: Int): Observable<MicModel> {
        val url = HttpApi.getApiUrl("/live/lobby/upmic/add/v2")
        val params = HttpParams()

        params.put("lobby_id", lobbyId)
        params.put("position", position)
        // Position 0 sets is_compere: position 0 sends "1", while position 3 sends "0".
        val compere = (position == 0)
        params.put("is_compere", if (compere) "1" else "0")

        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .post(MicModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun lockMic(lobbyId: String, position: Int, doByCompere: Boolean): Observable<Void> {
        val url = HttpApi.getApiUrl("/live/lobby/upmic/status/lock")
        val params = HttpParams()
        params.put("lobby_id", lobbyId)
        params.put("position", position)
        // The Boolean is sent as the integer 1 or 0, not as the "1"/"0" strings addMic uses.
        if (doByCompere) {
            params.put("do_by_compere", 1)
        } else {
            params.put("do_by_compere", 0)
        }
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .patch(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    fun unlockMic(lobbyId: String, position: Int, doByCompere: Boolean): Observable<Void> {
        val url = HttpApi.getApiUrl("/live/lobby/upmic/status/unlock")
        val params = HttpParams()
        params.put("lobby_id", lobbyId)
        params.put("position", position)
        // Same encoding as lockMic, true sends 1 and false sends 0, but on the unlock path.
        if (doByCompere) {
            params.put("do_by_compere", 1)
        } else {
            params.put("do_by_compere", 0)
        }
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .patch(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }



    fun updateMicStatus(lobbyId: String, userIds: List<String>, mic_status: String, doByCompere: Int): Observable<Void> {
        // The lobby id is part of the path here, not a lobby_id parameter.
        val url = HttpApi.getApiUrl("/live/lobby/upmic/" + lobbyId)
        val params = HttpParams()
        // The whole id list goes out as one JSON string produced by GsonHolder, not as repeated
        // parameters.
        params.put("user_ids", GsonHolder.toJson(userIds))
        params.put("mic_status", mic_status)
        // doByCompere is passed as the caller's Int with no 1/0 conversion, unlike lockMic and
        // unlockMic.
        params.put("do_by_compere", doByCompere)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .patch(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun clearMic(lobbyId: String): Observable<Boolean> {
        // Posts to the mic/remove path, not the upmic/remove path used by removeMic and
        // removeMicChecked, and sends only the lobby id.
        val url = HttpApi.getApiUrl("/live/lobby/mic/remove")
        val params = HttpParams()
        params.put("lobby_id", lobbyId)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setParams(params)
                .build()
                .post(String::class.java)
                .map { ClearMicMapper.apply(it)}
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun setFriendRole(lobbyId: String, type: String, manager_uid: String): Observable<StateResult> {
        val url = HttpApi.getApiUrl("/live/lobby/friend/chat/role")
        val params = HttpParams()
        params.put("lobby_id", lobbyId)
        params.put("type", type)
        params.put("manager_uid", manager_uid)
        return RxRequest.RxRequestBuilder.create(Utils.context)
                .setUrl(url)
                .setShowError(false)
                .setParams(params)
                .build()
                .post(StateResult::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
