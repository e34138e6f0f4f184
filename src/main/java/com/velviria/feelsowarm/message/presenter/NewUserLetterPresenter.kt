/*
 * Loads the new-user list from the server page by page, 20 rows at a time, and keeps the rows in
 * one list that the view reads. It reports each outcome to the view. A refresh resets the page to
 * 1 and replaces the rows, while a load-more appends to them. A countdown started in initData
 * quietly reloads the first page every five minutes and restarts itself until clear cancels it.
 */
package com.velviria.feelsowarm.message.presenter

import android.os.Bundle
import android.os.CountDownTimer
import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.base.core.kt.addTo
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.message.fans.FansListModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class NewUserLetterPresenter(view: NewUserLetterProtocol.View) : BasePresenterImpl<NewUserLetterProtocol.View>(view), NewUserLetterProtocol.Presenter {


    /**
     * Rows shown by the view; getPresenterData hands out this same list, so new rows are visible
     * once notifyListView is called.
     */
    private val users: MutableList<FansListModel.FansModel> = ArrayList()

    /**
     * Next page to request; it advances only after a non-empty page arrives, so an empty or failed
     * load asks for the same page again.
     */
    private var page = 1

    private val timeoutMillis = 5 * 60 * 1000L

    // Silently refreshes the list each time the countdown runs out, then restarts itself
    private val refreshTimer: CountDownTimer = object : CountDownTimer(timeoutMillis, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            reqNewUserLetterData(true, false)
            startRefreshTimer()
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        startRefreshTimer()
    }

    override fun reqNewUserLetterData(isRefresh: Boolean, isShowLoading: Boolean) {

        if (isRefresh) {
            page = 1
            if (isShowLoading)
                view.showLoading()
        }

        val params = HttpParams()
        params.put("page", page)
        params.put("per_page", 20)

        RxRequest.RxRequestBuilder.create(context)
                .setUrl(HttpApi.getApiUrl("/interaction/user/new"))
                .setParams(params)
                .build()
                .get(FansListModel::class.java)
                .doOnNext {
                    // This runs on the io scheduler before the result reaches the main thread, so
                    // the page is already advanced there: a refresh that gets 20 rows moves page
                    // from 1 to 2, and the next load-more asks for page 2.
                    if (!it.list.isNullOrEmpty()) {
                        page++
                    }
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .share()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it.list.isNullOrEmpty()) {
                        // An empty page means there is no data at all when nothing is held yet,
                        // and the end of the list otherwise.
                        if (users.isEmpty()) {
                            view.onDataIsEmpty()
                        } else {
                            view.loadMoreEnd()
                        }
                    } else {
                        view.onLoadingDataSuccess()
                        if (isRefresh) {
                            users.clear()
                        }
                        users.addAll(it.list)
                        view.notifyListView()
                    }
                    view.loadFinish(isRefresh)
                }, Consumer {
                    // Only a refresh reports the failure; a failed load-more just ends the loading
                    // state.
                    if (isRefresh) {
                        view.onLoadingDataFailure("加载失败")
                    }
                    view.loadFinish(isRefresh)
                }).addTo(disposables)

    }

    override fun getPresenterData() = users

    fun startRefreshTimer() {
        refreshTimer.start()
    }

    override fun clear() {
        super.clear()
        refreshTimer.cancel()
    }
}
