/*
 * Wraps the live-room HTTP endpoints as RxJava Observables, one method per endpoint. Each method
 * resolves a path through HttpApi.getApiUrl and, where needed, fills an HttpParams with form
 * fields. It hands both to a fresh RxRequest builder made from the shared context, picking GET,
 * POST, PATCH or DELETE and the class the reply is parsed into. Calls whose reply is read as
 * String go through one of the Check mapper objects in this package. Each mapper turns that text
 * into a Boolean that is true when the text is empty.
 */
package com.velviria.feelsowarm.listen.conversation

import android.content.Context

import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.bean.LiveModel
import com.velviria.feelsowarm.base.bean.StateResult
import com.velviria.feelsowarm.base.bean.UpingMicModel
import com.velviria.feelsowarm.base.http.GsonHolder
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.database.entity.user.MineDecorateInfoModel
import com.velviria.feelsowarm.listen.bean.LiveEndRecommendModel
import com.velviria.feelsowarm.listen_component.bean.RowWheatModel
import com.velviria.feelsowarm.listen_component.bean.AdvertisementBannerModel

import io.reactivex.Observable

import java.util.Arrays

/**
 * The context is the only state. Every method passes it to RxRequestBuilder.create, so one
 * instance can serve any number of calls.
 */
class LiveApi(private val context: Context) {

    companion object

    fun startLive(channelId: String): Observable<Boolean> {
        val url = HttpApi.getApiUrl("/live/start")
        val params = HttpParams()
        params.put("live_id", channelId)
        // The server answer is parsed straight into Boolean, unlike the String-plus-mapper calls
        // further down.
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().post(Boolean::class.java)
    }

    /**
     * 获取直播间信息
     */
    fun getLiveInfo(channelId: String): Observable<LiveModel> {
        val url = HttpApi.getApiUrl("/live/view/$channelId")
        // The room id travels in the path, so no form params are attached.
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).build().get(LiveModel::class.java)
    }

    /**
     * 获取等待上麦列表
     */
    fun getMicList(channelId: String): Observable<RowWheatModel> {
        val url = HttpApi.getApiUrl("/live/mic/list/$channelId")
        val params = HttpParams()
        // page is fixed at 1, so only the first page of the waiting list is ever requested.
        params.put("page", 1)
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().get(RowWheatModel::class.java)
    }

    /**
     * 获取上麦列表
     */
    fun getUpMicList(channelId: String): Observable<UpingMicModel> {
        val url = HttpApi.getApiUrl("/live/upmic/list/$channelId")
        val params = HttpParams()
        // Same fixed first page as getMicList, sent to the upmic list path.
        params.put("page", 1)
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().get(UpingMicModel::class.java)
    }

    /**
     * 下麦
     */
    fun removeUpMic(channelId: String, micUserId: String?): Observable<Boolean> {
        val url = HttpApi.getApiUrl("/live/upmic/remove")
        val params = HttpParams()
        params.put("live_id", channelId)
        // When micUserId is null the field is left out and the request carries live_id alone.
        if (micUserId != null) {
            params.put("mic_user_id", micUserId)
        }
        // The reply is read as text, and UpMicRemoveCheck maps it to true only when that text is
        // empty, so any returned content yields false.
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().post(String::class.java).map(UpMicRemoveCheck)
    }

    /**
     * 取消申请
     */
    fun removeMic(channelId: String): Observable<Boolean> {
        val url = HttpApi.getApiUrl("/live/mic/remove")
        val params = HttpParams()
        params.put("live_id", channelId)
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().post(String::class.java).map(MicRemoveCheck)
    }

    /**
     * 用户申请麦位
     */
    fun addUpMic(channelId: String): Observable<UpingMicModel> {
        val url = HttpApi.getApiUrl("/live/upmic/add/v2")
        val params = HttpParams()
        params.put("live_id", channelId)
        // Unlike the other mic calls, this one returns the parsed UpingMicModel rather than a
        // Boolean.
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().post(UpingMicModel::class.java)
    }


    /**
     * 设置最高在线
     */
    fun setMaxOnline(channelId: String, maxOnlineNum: Int): Observable<Boolean> {
        val url = HttpApi.getApiUrl("/live/maxonline")
        val params = HttpParams()
        params.put("live_id", channelId)
        params.put("max_online_num", maxOnlineNum)
        // Same String-then-check pattern, through MaxOnlineCheck: an empty reply gives true, any
        // content gives false.
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().post(String::class.java).map(MaxOnlineCheck)
    }

    fun updateMicStatus(channelId: String, micUserId: String?, status: String, doByUser: String): Observable<Boolean> {
        val url = HttpApi.getApiUrl("/live/upmic/$channelId")
        val params = HttpParams()
        // The single id is wrapped in a one-element list and serialized with GsonHolder, so
        // user_ids carries a JSON array text, for example ["42"] for id 42, rather than a bare id.
        params.put("user_ids", GsonHolder.toJson(Arrays.asList(micUserId)))
        params.put("mic_status", status)
        params.put("do_by_user", doByUser)
        // Sent as PATCH to a path holding the room id. MicStatusCheck maps an empty reply to true.
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().patch(String::class.java).map(MicStatusCheck)
    }

    /**
     * 关注
     */
    fun follow(wantAttentionPeopleUserId: String): Observable<StateResult> {
        val url = HttpApi.getApiUrl("/interaction/follow")
        val params = HttpParams()
        params.put("follow_uid", wantAttentionPeopleUserId)
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().post(StateResult::class.java)
    }

    /**
     * 设置管理员
     */
    fun addManager(managerUid: String?): Observable<Boolean> {
        // Shares its URL and manager_uid field with removeManager. Only the HTTP method (POST
        // here, DELETE there) and the mapper differ.
        val url = HttpApi.getApiUrl("/live/manager")
        val params = HttpParams()
        params.put("manager_uid", managerUid)
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().post(String::class.java).map(ManagerAddCheck)
    }

    /**
     * 删除管理员
     */
    fun removeManager(managerUid: String?): Observable<Boolean> {
        val url = HttpApi.getApiUrl("/live/manager")
        val params = HttpParams()
        params.put("manager_uid", managerUid)
        // The DELETE carries the same manager_uid form field as the POST in addManager.
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().delete(String::class.java).map(ManagerRemoveCheck)
    }

    /**
     * 主播下播
     */
    fun endLive(liveId: String, action: String, maxOnlineNum: Int): Observable<Boolean> {
        val url = HttpApi.getApiUrl("/live/end")
        val params = HttpParams()
        params.put("live_id", liveId)
        params.put("action", action)
        // Sends the peak count under the same field name setMaxOnline uses. LiveEndCheck then maps
        // an empty reply to true.
        params.put("max_online_num", maxOnlineNum)
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().post(String::class.java).map(LiveEndCheck)
    }

    /**
     * 判断用户是否关注
     */
    fun getFollowStatus(follow_uid: String): Observable<StateResult> {
        val url = HttpApi.getApiUrl("/interaction/follow/status")
        val params = HttpParams()
        params.put("follow_uid", follow_uid)
        return RxRequest.RxRequestBuilder.create(
                context
        ).setUrl(url).setParams(params).build().get(StateResult::class.java)
    }

    /**
     * 获取自己的装扮状态信息
     */
    fun getOwnDecorations(): Observable<MineDecorateInfoModel> {
        val url = HttpApi.getApiUrl("/good/decoration/own")
        val params = HttpParams()
        // An empty HttpParams is attached, so the GET goes out with no extra fields.
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().get(MineDecorateInfoModel::class.java)
    }

    fun getAds(): Observable<AdvertisementBannerModel> {
        val url = HttpApi.getApiUrl("/index/v3/ads")
        // The only request in this class that calls setShowError(false). All others keep the
        // builder's default.
        return RxRequest.RxRequestBuilder.create(context).setShowError(false).setUrl(url).build().get(AdvertisementBannerModel::class.java)
    }

    /**
     * 广告点击上报
     */
    fun recordAdClick(type: String, adId: Int): Observable<Void> {
        val url = HttpApi.getApiUrl("/index/ads/click")
        val params = HttpParams()
        params.put("type", type)
        params.put("ad_id", adId)
        // The reply is parsed as Void, so this report yields no usable payload to the caller.
        return RxRequest.RxRequestBuilder.create(context).setUrl(url).setParams(params).build().patch(Void::class.java)
    }

    /**
     * 获取直播间结束推荐数据
     */
    fun getEndRecommend(): Observable<LiveEndRecommendModel> {
        val url = HttpApi.getApiUrl("/live/end_recommend")
        // The only request in this class that sets setUnwrapData(true). Every other call leaves
        // that builder flag at its default.
        return RxRequest.RxRequestBuilder.create(context)
                .setUrl(url)
                .setUnwrapData(true)
                .build()
                .get(LiveEndRecommendModel::class.java)
    }
}
