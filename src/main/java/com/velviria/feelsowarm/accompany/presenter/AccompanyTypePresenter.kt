/*
 * Loads companion listings page by page for a chosen skill, attribute and gender, and keeps the
 * rows gathered so far for the view. requestAccompanyType wraps AccompanyListSource in an
 * observable. That source issues one OkGo GET and bridges its GsonCallback into onNext and
 * onComplete, or into onError. Results are observed on the main thread, where page advances on
 * non-empty data. The stored list is then replaced on refresh or extended on load-more.
 * getAccompanyTypeData returns that same list, so the view reads it after the refresh or load-more
 * callbacks fire.
 */
package com.velviria.feelsowarm.accompany.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.velviria.feelsowarm.accompany.model.AccompanyListV2Model
import com.velviria.feelsowarm.accompany.model.AccompanyListV2Model.ListBeanX
import com.velviria.feelsowarm.base.core.kt.addTo
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.http.GsonCallback
import com.velviria.feelsowarm.base.util.HttpApi
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class AccompanyTypePresenter(
    view: AccompanyTypeIProtocol.View
) : BasePresenterImpl<AccompanyTypeIProtocol.View>(view), AccompanyTypeIProtocol.Presenter {

    /**
     * Next page number to request for load-more; it resets to 1 on every refresh and rises only
     * after a non-empty response, so after a refresh that returns rows it is 2.
     */
    private var page = 1

    /**
     * Rows returned by getAccompanyTypeData; cleared and refilled on refresh, appended on
     * load-more, and left untouched on empty or failed responses.
     */
    private val accompanyTypeList: MutableList<ListBeanX> = mutableListOf()

    override fun getAccompanyTypeData(): List<ListBeanX> = accompanyTypeList

    override fun requestAccompanyType(
        skillId: Int,
        attributeId: Int,
        gender: Int,
        isLoadMore: Boolean
    ) {
        // A refresh restarts numbering; for example, after three loaded pages page is 4, and a
        // refresh requests page 1 again.
        if (!isLoadMore) page = 1
        val useIndex = if (isLoadMore) page else 1
        val disposable = createAccompanyObservable(skillId, attributeId, gender, useIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .cache()
            .doOnNext {
                // Runs on the main thread before the subscriber; an empty page leaves page
                // unchanged, so the next load-more asks for the same number again.
                if (it.list?.isNotEmpty() == true) {
                    page++
                }
            }
            .subscribe({
                if (it.list == null || it.list.isNullOrEmpty()) {
                    // An empty result means end of data for load-more but an empty screen for
                    // refresh; the stored list keeps its rows in both cases.
                    if (isLoadMore) {
                        view.onLoadMoreEnd()
                    } else {
                        view.onDataIsEmpty()
                    }
                } else {
                    if (isLoadMore) {
                        accompanyTypeList.addAll(it.list)
                        view.onLoadMoreFinish()
                    } else {
                        accompanyTypeList.clear()
                        accompanyTypeList.addAll(it.list)
                        view.onRefreshFinish()
                    }
                    view.onLoadingDataSuccess()
                }
            }, {
                view.onLoadingDataFailure(it.toString() + ".requestDecorateCenterData")
            })
        disposable.addTo(disposables)
    }

    private fun createAccompanyObservable(
        skillId: Int,
        attrId: Int,
        sex: Int,
        page: Int
    ) = Observable.unsafeCreate(AccompanyListSource(skillId, attrId, sex, page))

    private class AccompanyListSource(val skillId: Int, val attrId: Int, val sex: Int, val page: Int) :
        ObservableSource<AccompanyListV2Model> {

        override fun subscribe(observer: Observer<in AccompanyListV2Model>) {
            OkGo.get<AccompanyListV2Model>(HttpApi.getApiUrl("/company/v2/index"))
                .params("skill_id", skillId)
                .params("page", page)
                // Attribute 0 and gender -1 mean no filter and are left out of the request.
                .apply { if (attrId != 0) params("attribute_id", attrId) }
                .apply { if (sex != -1) params("gender", sex) }
                .execute(object : GsonCallback<AccompanyListV2Model>() {

                    // Emits the single parsed model and then completes, so each request yields at
                    // most one item.
                    override fun handleData(model: AccompanyListV2Model) {
                        observer.onNext(model)
                        observer.onComplete()
                    }

                    // Runs the base error handling first, then fails the stream with a fixed
                    // message that the presenter passes on to onLoadingDataFailure.
                    override fun onError(response: Response<AccompanyListV2Model>?) {
                        super.onError(response)
                        observer.onError(Throwable("accompanyType onFailed!  "))
                    }
                })
        }
    }
}
