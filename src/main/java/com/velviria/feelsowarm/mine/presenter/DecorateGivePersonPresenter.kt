/*
 * Loads two paged lists of ListBean items from the server and reports each outcome to the view:
 * users followed by a given uid, and users matching a keyword search. Each load method builds
 * HttpParams and issues a GET through RxRequest on the io scheduler, with results observed on the
 * main thread. A doOnNext step moves the page counter before the observer's onNext merges the
 * page, where a refresh replaces the stored list and a load-more appends to it. The getters hand
 * out the same mutable lists that the presenter fills, so callers see every later change in place.
 */
package com.velviria.feelsowarm.mine.presenter

import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.mine.model.DecorateGiveModel
import com.velviria.feelsowarm.mine.model.DecorateGiveModel.ListBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @des 获取关注&网络搜索
 */
class DecorateGivePersonPresenter(view: DecorateGivePersonProtocol.View) : BasePresenterImpl<DecorateGivePersonProtocol.View>(view), DecorateGivePersonProtocol.Presenter {

    /**
     * Holds the page number that the next load-more will request. It starts at 1 and changes only
     * inside doOnNext. For example, a refresh that returns items sets it to 1 and then increments
     * it to 2.
     */
    private var followPage = 1
    private var searchPage = 1
    private val followList: MutableList<ListBean> = mutableListOf()
    private val searchList: MutableList<ListBean> = mutableListOf()

    /**
     * Returns the field itself rather than a copy, so later clear and addAll calls show through to
     * the caller.
     */
    override fun getFollowGiveData(): MutableList<ListBean> {
        return followList
    }

    override fun getSearchFriendData(): MutableList<ListBean> {
        return searchList
    }

    override fun loadFollowGiveData(tag: String, userId: String?, isLoadMore: Boolean) {
        // A refresh always asks for page 1, whatever the counter holds.
        var page = followPage
        if (!isLoadMore) {
            page = 1
        }

        val httpParams = HttpParams()
        httpParams.put("per_page", 20)
        httpParams.put("page", page)
        // A null userId is sent as an empty string.
        httpParams.put("follow_uid", userId ?: "")

        RxRequest.create(context)
                .setUrl(HttpApi.getApiUrl("/interaction/follow/list"))
                .setParams(httpParams)
                .setShowError(false)
                .build()
                .get<DecorateGiveModel>(DecorateGiveModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // a refresh restarts paging; a non-empty page moves the counter on
                    if (!isLoadMore) {
                        followPage = 1
                    }
                    // Trace: after a non-empty refresh the counter is 2, so the next load-more
                    // asks for page 2. An empty load-more leaves the counter unchanged, so the
                    // same page is requested again next time.
                    if (!it.list.isNullOrEmpty()) {
                        followPage++
                    }
                }
                .subscribe(object : ResultObserver<DecorateGiveModel>() {
                    // Only the message reaches the view. doOnNext does not run on error, so the
                    // list and the counter stay as they were.
                    override fun onError(httpErrCode: Int, code: Int, msg: String) {
                        view.onLoadingDataFailure(msg)
                    }

                    override fun onNext(result: DecorateGiveModel) {
                        // A null or empty list ends paging on load-more. On refresh it shows the
                        // empty state without clearing followList, so earlier items remain in the
                        // list.
                        if (result.list.isNullOrEmpty()) {
                            if (isLoadMore) {
                                view.onLoadMoreEnd(false)
                            } else {
                                view.onDataIsEmpty()
                            }
                            return
                        }

                        if (!isLoadMore) {
                            followList.clear()
                            followList.addAll(result.list)
                            view.onRefreshFinish(false)
                        } else {
                            followList.addAll(result.list)
                            view.onRefreshFinish(false)
                            view.onLoadMoreFinish(false)
                        }

                        view.onLoadingDataSuccess()
                    }

                    // ResultObserver's own handling runs first, then the view shows its empty
                    // state.
                    override fun onDataNotFound() {
                        super.onDataNotFound()
                        view.onDataIsEmpty()
                    }
                })
    }

    /**
     * Search paging mirrors follow paging but uses searchPage, and no per_page value is sent.
     */
    override fun loadSearchFriendData(tag: String, keyWord: String, isLoadMore: Boolean) {

        var page = searchPage
        if (!isLoadMore) {
            page = 1
        }

        val httpParams = HttpParams()
        httpParams.put("keyword", keyWord)
        httpParams.put("page", page)

        RxRequest.create(context)
                .setUrl(HttpApi.getApiUrl("/index/follow/search"))
                .setParams(httpParams)
                .setShowError(false)
                .build()
                .get<DecorateGiveModel>(DecorateGiveModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // a new search restarts paging; a non-empty page moves the counter on
                    if (!isLoadMore) {
                        searchPage = 1
                    }
                    if (!it.list.isNullOrEmpty()) {
                        searchPage++
                    }
                }
                .subscribe(object : ResultObserver<DecorateGiveModel>() {

                    override fun onNext(result: DecorateGiveModel) {
                        if (result.list.isNullOrEmpty()) {
                            if (isLoadMore) {
                                view.onLoadMoreEnd(false)
                            } else {
                                view.onDataIsEmpty()
                            }
                            return
                        }

                        // Unlike the follow refresh, a new search also calls onLoadMoreFinish.
                        // Success is then reported through onLoadingSearchSuccess rather than
                        // onLoadingDataSuccess.
                        if (!isLoadMore) {
                            searchList.clear()
                            searchList.addAll(result.list)
                            view.onRefreshFinish(false)
                            view.onLoadMoreFinish(false)
                        } else {
                            searchList.addAll(result.list)
                            view.onRefreshFinish(false)
                            view.onLoadMoreFinish(false)
                        }

                        view.onLoadingSearchSuccess()
                    }

                    override fun onError(httpErrCode: Int, code: Int, msg: String) {
                        view.onLoadingDataFailure(msg)
                    }

                    override fun onDataNotFound() {
                        super.onDataNotFound()
                        view.onDataIsEmpty()
                    }
                })
    }
}
