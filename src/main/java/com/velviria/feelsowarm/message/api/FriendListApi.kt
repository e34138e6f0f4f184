/*
 * Builds the two friend-list requests, a paged list and a keyword search. Both send their single
 * parameter with GET and ask RxRequest to unwrap the response data into FriendListModel. The
 * network call runs on the IO scheduler and results are delivered on the main thread, so
 * subscribers can touch views directly.
 */
package com.velviria.feelsowarm.message.api

import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.message.model.FriendListModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object FriendListApi {

    fun getFriendList(page: Int): Observable<FriendListModel> {
        val url = HttpApi.getApiUrl("/index/constellation/friend/list")
        val params = HttpParams()
        // The page number is sent as given, with no bounds check here.
        params.put("page", page)
        return RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .setUnwrapData(true)
                .build()
                .get(FriendListModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun searchFriends(keyword: String): Observable<FriendListModel> {
        val url = HttpApi.getApiUrl("/index/constellation/friend/search")
        val params = HttpParams()
        // The keyword is sent as given, empty included, with no trimming or length check here.
        params.put("keyword", keyword)
        return RxRequest.RxRequestBuilder.create(BaseApplication.getApplication())
                .setUrl(url)
                .setParams(params)
                .setUnwrapData(true)
                .build()
                .get(FriendListModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
