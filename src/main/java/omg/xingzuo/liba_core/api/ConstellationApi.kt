/*
 * Wraps the server's constellation endpoints as RxJava Observables for the fortune, chart reading
 * and friend-weather features. Each method fills an HttpParams with form fields, resolves a
 * relative path through HttpApi.getApiUrl, and passes both to RxRequest.RxRequestBuilder with the
 * application context, choosing GET, POST, PATCH or DELETE. Every returned Observable is set to
 * work on the IO scheduler and to deliver on the Android main thread, so subscribers can update
 * views directly. The object keeps no fields, so calls do not depend on one another's order.
 */
package omg.xingzuo.liba_core.api

import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneBean
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.service.main.MainService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

import omg.xingzuo.liba_core.bean.FriendWeatherDetailBean
import omg.xingzuo.liba_core.bean.InterpretationChartBean
import omg.xingzuo.liba_core.bean.RecordBean
import omg.xingzuo.liba_core.util.UserInfoManager

object ConstellationApi {

    //获取今日运势
    fun fetchFortune(gender: String, home_place: String, username: String, birthday: String, path: String): Observable<FortuneBean> {
        val url = HttpApi.getApiUrl("/index/constellation/fortune")
        // A missing name or birthplace does not stop the request. It is reported as a caught
        // exception through MainService, tagged with the caller-supplied path and the current
        // UserInfoManager user info, and the call still goes ahead with the empty values.
        if (username.isEmpty() || home_place.isEmpty()) {
            ServiceRouter.getService(MainService::class.java).postCatchedException("获取今日运势", Throwable("路径:$path->${UserInfoManager.instance.userInfo}"))
        }

        val params = HttpParams()
        params.put("name", username)
        params.put("gender", gender)
        params.put("birthday", birthday)
        params.put("home_place", home_place)

        // setUnwrapData(true) is set here and in the chart and friend-detail reads. The paged list
        // and the write calls leave it unset, so a change to a bean must respect the mode its
        // endpoint uses.
        val observable: Observable<FortuneBean> = RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(params)
            .setUnwrapData(true)
            .build()
            .get(FortuneBean::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    //获取解读星盘
    fun fetchInterpretationChart(gender: String, birth_place: String, username: String, birthday: String): Observable<InterpretationChartBean> {
        val url = HttpApi.getApiUrl("/index/constellation/unscramble")

        val params = HttpParams()
        params.put("name", username)         //  姓名
        params.put("gender", gender)        //  性别
        params.put("birthday", birthday)        //  出生日期
        // The birth_place argument is sent under the home_place field, the same field name
        // fetchFortune uses.
        params.put("home_place", birth_place)   //  出生地
        val observable: Observable<InterpretationChartBean> = RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(params)
            .setUnwrapData(true)
            .build()
            .get(InterpretationChartBean::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * 获取朋友天气详情
     */
    fun fetchFriendWeatherDetail(gender: String, birth_place: String, username: String, birthday: String): Observable<FriendWeatherDetailBean> {
        // The same friend_weather path also serves the POST in addFriendWeather and the create
        // branch of saveFriendWeather; only the HTTP method tells the server which action is
        // meant.
        val url = HttpApi.getApiUrl("/index/constellation/friend_weather")

        val params = HttpParams()
        params.put("name", username)         //  姓名
        params.put("gender", gender)        //  性别
        params.put("birthday", birthday)        //  出生日期
        params.put("home_place", birth_place)   //  出生地

        val observable: Observable<FriendWeatherDetailBean> = RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(params)
            .setUnwrapData(true)
            .build()
            .get(FriendWeatherDetailBean::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * 获取多个朋友
     */
    fun fetchFriendWeathers(page: Int): Observable<RecordBean> {
        val url = HttpApi.getApiUrl("/index/constellation/friend_weathers")

        val params = HttpParams()
        // Each call fetches a single page, so callers load more by calling again with another page
        // number.
        params.put("page", page)         //  分页
        val observable: Observable<RecordBean> = RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(params)
            .build()
            .get(RecordBean::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * 添加朋友
     */
    fun addFriendWeather(uid: String, channel: String?): Observable<Void> {
        val params = HttpParams()
        params.put("friend_user_id", uid)
        // Relation is fixed to the literal 朋友 here, whereas saveFriendWeather takes it from the
        // caller.
        params.put("relation", "朋友")
        // Channel is optional: both null and "" leave the field out entirely instead of sending an
        // empty value.
        if (!channel.isNullOrEmpty()) {
            params.put("channel", channel)
        }
        val url = HttpApi.getApiUrl("/index/constellation/friend_weather")

        // With Void as the response type, the caller learns only whether the request succeeded or
        // failed; no parsed body comes back.
        val observable: Observable<Void> = RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
            .setUrl(url)
            .setParams(params)
            .build()
            .post(Void::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    /**
     * 创建或修改Weather中的朋友信息
     */
    fun saveFriendWeather(name: String, avatar: String, gender: Int, birthday: String, birth_place: String, relation: String, id: String?): Observable<Void> {
        // All six fields are sent in both branches. Gender is an Int here, while the read methods
        // take it as a String.
        val params = HttpParams()
        params.put("name", name)
        params.put("avatar", avatar)
        params.put("gender", gender)
        params.put("birthday", birthday)
        params.put("relation", relation)
        params.put("home_place", birth_place)

        // Picks the action from id. For example, null or "" sends a POST to friend_weather, which
        // creates a record, and "42" sends a PATCH to friend_weather/42, which modifies that
        // record.
        if (id.isNullOrEmpty()) {
            //创建
            val url = HttpApi.getApiUrl("/index/constellation/friend_weather")
            val observable: Observable<Void> = RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .post(Void::class.java)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            return observable
        }else {
            //修改
            val url = HttpApi.getApiUrl("/index/constellation/friend_weather/$id")
            val observable: Observable<Void> = RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .build()
                .patch(Void::class.java)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            return observable
        }
    }

    /**
     * 删除Weather中的朋友信息
     */
    fun deleteFriendWeather(id: String): Observable<Void> {

        // The record to delete is identified only by the id in the path; no params are attached.
        val url = HttpApi.getApiUrl("/index/constellation/friend_weather/$id")
        val observable: Observable<Void> = RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
            .setUrl(url)
            .build()
            .delete(Void::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * 发送信息消息
     */
    fun sendInfoMsg(): Observable<Void> {

        // Takes no arguments and sends no params of its own; only the URL and the POST method
        // define the request.
        val url = HttpApi.getApiUrl("/index/constellation/send_info_msg")
        val observable: Observable<Void> = RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
            .setUrl(url)
            .build()
            .post(Void::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

}
