/*
 * Wraps the dynamic-feed and follow endpoints as Rx Observables, each built the same way. A method
 * resolves its path through HttpApi.getApiUrl, fills an HttpParams with the request fields, and
 * builds an RxOkHttp request on the application context. It then issues a GET or a POST, naming
 * the class the response is read into. Every chain subscribes on the io scheduler and observes on
 * the Android main thread, so subscribers can update views directly. The object holds no fields,
 * so calls share no state and need no order.
 */
package com.velviria.feelsowarm.discover.api2

import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.bean.StateResult
import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.bean.dynamic.ReleaseResultModel
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.network.RxOkHttp
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.discover.model.DynamicTagModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object DynamicApi {
    fun getDynamicDetail(dynamicId: String): Observable<DynamicSquareModel.ListBean> {
        // The id goes into the path rather than the params, so the params sent here stay empty.
        val url = HttpApi.getApiUrl("/index/dynamic/detail/$dynamicId")
        val params = HttpParams()
        return RxOkHttp.Builder.newBuilder(BaseApplication.mApplication)
                .setUrl(url)
                .setParams(params)
                .build()
                .get(DynamicSquareModel.ListBean::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getDynamicList(page: Int): Observable<DynamicSquareModel> {
        val url = HttpApi.getApiUrl("/index/dynamic/index")
        val params = HttpParams()
        // The page number is the only field, so the caller alone decides which page of the square
        // list is fetched.
        params.put("page", page)
        return RxOkHttp.Builder.newBuilder(BaseApplication.mApplication)
                .setUrl(url)
                .setParams(params)
                .build()
                .get(DynamicSquareModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * @param type img_text, img or audio; decides which of the optional values are sent
     */
    fun publishDynamic(details: String, type: String, imgList: String?,
                       audioUrl: String?, audioTime: String?, tagId: String?): Observable<ReleaseResultModel> {
        val url = HttpApi.getApiUrl("/index/dynamic/add")
        val params = HttpParams()
        params.put("content", details)
        // Only the fields for the given type are added. img_text and img both send img_list, and
        // audio sends audio_url and audio_time. Any other type sends only content, the optional
        // tag_id and type. A null optional is skipped, never sent.
        when (type) {
            "img_text" -> {
                // apply and let here only act as non-null gates; their block results are
                // discarded.
                imgList?.apply { params.put("img_list", imgList) }
            }
            "img" -> {
                imgList?.let { params.put("img_list", imgList) }
            }
            "audio" -> {
                audioUrl?.apply { params.put("audio_url", audioUrl) }
                audioTime?.apply { params.put("audio_time", audioTime) }
            }
        }
        tagId?.apply { params.put("tag_id", tagId) }
        // type is added whether or not it matched a branch above, so the server always receives
        // it.
        params.put("type", type)

        return RxOkHttp.Builder.newBuilder(BaseApplication.mApplication)
                .setUrl(url)
                .setParams(params)
                .build()
                .post(ReleaseResultModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun addDynamicComment(dynamicId: String?, comment: String): Observable<Void> {
        val url = HttpApi.getApiUrl("/index/dynamic/comment")
        val params = HttpParams()
        params.put("dynamic_id", dynamicId)
        /*评论内容*/
        params.put("content", comment)
        return RxOkHttp.Builder.newBuilder(BaseApplication.mApplication)
                .setUrl(url)
                .setParams(params)
                .build()
                .post(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun reportDynamicStatistics(type: String, dynamic_id_list: String): Observable<Void> {
        val url = HttpApi.getApiUrl("/index/dynamic/statistics")
        val params = HttpParams()
        params.put("type", type)
        // The list travels as one string, so how several ids are joined is up to the caller.
        params.put("dynamic_id_list", dynamic_id_list)

        return RxOkHttp.Builder.newBuilder(BaseApplication.mApplication)
                .setUrl(url)
                .setParams(params)
                .build()
                .post(Void::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getDynamicTags(): Observable<DynamicTagModel> {
        val url = HttpApi.getApiUrl("/index/dynamic/tag/list")
        // No setParams call is made; the request carries only the URL.
        return RxOkHttp.Builder.newBuilder(BaseApplication.mApplication)
                .setUrl(url)
                .build()
                .get(DynamicTagModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getDynamicPhotos(id: String?, page: Int, perPage: Int): Observable<DynamicPhotosModel> {
        // A null id gives a path ending in "/picture/" with nothing after it.
        val url = HttpApi.getApiUrl("/index/dynamic/picture/${id ?: ""}")
        val params = HttpParams()
        params.put("page", page)
        params.put("per_page", perPage)
        return RxOkHttp.Builder.newBuilder(BaseApplication.mApplication)
                .setUrl(url)
                .setParams(params)
                .build()
                .get(DynamicPhotosModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun followUser(userId: String): Observable<StateResult> {
        val url = HttpApi.getApiUrl("/interaction/follow")
        // Built with apply so that follow_uid is the single field sent.
        val params = HttpParams().apply {
            put("follow_uid", userId)
        }
        return RxOkHttp.Builder.newBuilder(BaseApplication.mApplication)
                .setUrl(url)
                .setParams(params)
                .build()
                .post(StateResult::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
