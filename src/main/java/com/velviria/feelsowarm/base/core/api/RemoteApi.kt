/*
 * Builds the app's server requests for comments, live-room blacklists, new-user awards, device
 * account binding, praise, launch alerts and user profiles. Each method resolves a path through
 * HttpApi.getApiUrl and fills an HttpParams with its arguments. It then hands both to an RxRequest
 * built on the application context, choosing GET, POST, PATCH or DELETE and the class the reply is
 * parsed into. Every returned Observable subscribes on the io scheduler and delivers on the
 * Android main thread, so observers can update views directly. The object holds no state between
 * calls; getLaunchAlert is the only method that reads a stored value.
 */
package com.velviria.feelsowarm.base.core.api

import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.bean.AwardModel
import com.velviria.feelsowarm.base.bean.CommentModel
import com.velviria.feelsowarm.base.bean.StateResult
import com.velviria.feelsowarm.base.bean.block.BlockModel
import com.velviria.feelsowarm.base.bean.guide.LaunchAlertModel
import com.velviria.feelsowarm.base.bean.room.CheckEnterRoomModel
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.http.HttpBaseModel
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.SpUtils
import com.velviria.feelsowarm.database.entity.user.UserInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 请求服务器的api
 */
object RemoteApi {

    /** The object itself, as callers reach it (X.instance). */
    @JvmField
    val instance: RemoteApi = this

    /**
     * 获取评论列表
     */
    fun getCommentList(objType: Int, objId: Int, commentId: Int, page: Int, per_page: Int): Observable<CommentModel> {
        // Pages through the comments of one object: objType and objId pick the object, and page
        // with per_page pick the slice.
        var url = HttpApi.getApiUrl("/interaction/comment/list")
        val para = HttpParams()
        para.put("obj_type", objType)
        para.put("obj_id", objId)
        para.put("page", page)
        para.put("per_page", per_page)
        // -1 means no comment id and leaves comment_id out of the query; any other value, e.g. 12,
        // is sent as comment_id=12.
        if (commentId != -1) {
            para.put("comment_id", commentId)
        }
        // subscribeOn moves the request onto an io thread, and observeOn after it switches
        // emissions back to the main thread; without observeOn, observers would run on the io
        // thread.
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.mApplication)
            .setUrl(url)
            .setParams(para)
            .build()
            .get(CommentModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Posts all four strings unchanged, with no check or omission, and parses the reply as a plain
     * HttpBaseModel.
     */
    fun addLiveBlack(
        type: String,
        role: String,
        obj_id: String,
        to_user_id: String
    ): Observable<HttpBaseModel> {
        val url = HttpApi.getApiUrl("/live/black")
        val para = HttpParams()
        para.put("type", type)
        para.put("role", role)
        para.put("obj_id", obj_id)
        para.put("to_user_id", to_user_id)
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(para)
            .build()
            .post(HttpBaseModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun deleteLiveBlack(
        id: Int
    ): Observable<Void> {
        // The record id travels in the path, not in the parameters, so the HttpParams passed along
        // stays empty and the reply is requested as Void.
        val url = HttpApi.getApiUrl("/live/black/$id")
        val para = HttpParams()
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(para)
            .build()
            .delete(Void::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun checkEnterRoom(
        obj_id: String,
        type: String
    ): Observable<CheckEnterRoomModel> {
        // GET against the blacklist check path with the object id and type; the answer is parsed
        // into a CheckEnterRoomModel.
        val url = HttpApi.getApiUrl("/live/black/check")
        val para = HttpParams()
        para.put("obj_id", obj_id)
        para.put("type", type)
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(para)
            .build()
            .get(CheckEnterRoomModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getBlockList(
        obj_id: String,
        page: Int
    ): Observable<BlockModel> {
        // Fetches one page of the blacklist for obj_id; page is sent exactly as given, so the
        // caller owns its numbering.
        val url = HttpApi.getApiUrl("/live/black/index")
        val para = HttpParams()
        para.put("obj_id", obj_id)
        para.put("page", page)
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(para)
            .build()
            .get(BlockModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    fun getLiveAuth(): Observable<Void> {
        // GET with an empty parameter set, with the reply requested as Void.
        val url = HttpApi.getApiUrl("/live/live_auth")
        val para = HttpParams()
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(para)
            .build()
            .get(Void::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun claimNewUserAward(type: String, objId: String?, channel: String?): Observable<AwardModel> {
        // Same path that getNewUserAward reads with GET; this one claims with POST.
        val url = HttpApi.getApiUrl("/ncoin/award/new/user")
        val para = HttpParams()
        para.put("type", type)
        // Exactly one of obj_id or channel is sent. Type "live" with objId "88" sends obj_id=88
        // and drops channel, while any other type sends channel and drops objId. A null value is
        // handed to HttpParams as is.
        if ("live" == type) {
            para.put("obj_id", objId)
        } else {
            para.put("channel", channel)
        }
        // share() multicasts one upstream subscription, so two observers subscribed at the same
        // time cause a single POST rather than two claims; a subscriber arriving after completion
        // starts a new request.
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(para)
            .build()
            .post(AwardModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
    }

    fun getNewUserAward(): Observable<AwardModel> {
        val url = HttpApi.getApiUrl("/ncoin/award/new/user")
        // No parameters are set; share() lets concurrent subscribers reuse one GET.
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .build()
            .get(AwardModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .share()
    }

    fun bindDeviceAccount(type: String, value: String): Observable<StateResult> {
        val url = HttpApi.getApiUrl("/user/device/account")
        val para = HttpParams()
        para.put("type", type)
        para.put("value", value)
        // PATCH is used here and nowhere else in this object; type and value are sent without
        // checks.
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(para)
            .build()
            .patch(StateResult::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun praiseApp(): Observable<Void> {
        // POST with no parameters and a Void reply.
        val url = HttpApi.getApiUrl("/interaction/app/praise")
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .build()
            .post(Void::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getLaunchAlert(): Observable<LaunchAlertModel> {
        val url = HttpApi.getApiUrl("/index/ads/v2/launch_alert")
        val para = HttpParams()
        // last_id comes from the stored preference launch_alert_last_id, 0 when nothing is stored;
        // this method only reads it and never writes it back.
        para.put("last_id", SpUtils.getIntOrDefault("launch_alert_last_id", 0))
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(para)
            .build()
            .get(LaunchAlertModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    fun getUserInfo(userId: String, isExtension: Int): Observable<UserInfo> {
        // is_extension is sent as an int next to user_id, and the reply is parsed straight into
        // the database UserInfo entity.
        val url = HttpApi.getApiUrl("/user/user_info")
        val para = HttpParams()
        para.put("user_id", userId)
        para.put("is_extension", isExtension)
        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(para)
            .build()
            .get(UserInfo::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateUserInfo(
        avatar: String?, userName: String?, gender: Int, birthday: Long, address: String?
    ): Observable<HttpBaseModel> {
        val url = HttpApi.getApiUrl("/user/info")
        val para = HttpParams()
        // Each null string is left out of the request. For example, passing only an avatar sends
        // avatar, gender and birthday.
        if (avatar != null) {
            para.put("avatar", avatar)
        }
        if (userName != null) {
            para.put("user_name", userName)
        }
        if (address != null) {
            para.put("address", address)
        }
        // gender and birthday are primitives with no null check, so they are always sent and
        // cannot be omitted.
        para.put("gender", gender)
        para.put("birthday", birthday)

        return RxRequest.RxRequestBuilder
            .create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(para)
            .build()
            .post(HttpBaseModel::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
