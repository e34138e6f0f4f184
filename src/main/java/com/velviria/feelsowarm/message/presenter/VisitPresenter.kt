/*
 * Loads the user's visit history one page at a time and keeps every loaded page in one list, which
 * it shares with the view. Each call to reqVisitData wraps a single callback-based MessageApi
 * request in an Observable. The page counter is advanced before the result is sent to the main
 * thread. The main-thread subscriber then merges the rows into visitList and tells the view which
 * state to show. A refresh resets the counter and replaces the list. A load-more appends to it.
 */
package com.velviria.feelsowarm.message.presenter

import android.os.Bundle
import com.luojilab.component.componentlib.router.Router
import com.velviria.feelsowarm.base.core.kt.addTo
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.message.http.MessageApi
import com.velviria.feelsowarm.message.model.VisitListModel
import com.velviria.feelsowarm.service.user.UserService
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import oms.mmc.pay.OrderAsync

class VisitPresenter(view: VisitProtocol.View) : BasePresenterImpl<VisitProtocol.View>(view), VisitProtocol.Presenter {

    /**
     * Holds every page loaded so far. getPresenterData returns this same instance, so the view
     * reads the live list rather than a snapshot.
     */
    private val visitList: MutableList<VisitListModel.VisitInfo> = mutableListOf()
    /**
     * The next page to request. It starts at 1, is reset by a refresh, and goes up only when a
     * page comes back with items.
     */
    private var pageIndex: Int = 1
    private lateinit var userService: UserService
    private lateinit var userId: String

    override fun initData(bundle: Bundle?) {
        // The service is looked up by its simple class name, and the hard cast throws if the
        // router returns nothing of that type.
        userService = Router.getInstance().getService(UserService::class.java!!.simpleName) as UserService
        userId = userService.getUserId(context)
    }

    override fun reqVisitData(isRefresh: Boolean, isShowLoading: Boolean) {
        if (isRefresh) {
            pageIndex = 1
        }
        // Only a refresh can show the loading view, so load-more requests stay silent.
        if (isRefresh && isShowLoading) {
            view.showLoading()
        }
        // Each subscription starts one request. It emits at most one item and never completes, and
        // a null result is turned into an error.
        val ob: Observable<VisitListModel> = Observable.unsafeCreate(object : ObservableSource<VisitListModel> {
            override fun subscribe(observer: Observer<in VisitListModel>) {
                // pageIndex is read when the request starts, so the page number used is the one
                // set by the previous successful load.
                MessageApi.getVisitHistory(context, VisitPresenter::class.java.simpleName, pageIndex, object : OrderAsync.OnDataCallBack<VisitListModel> {
                    override fun onCallBack(`object`: VisitListModel?) {
                        val visitListModel: VisitListModel? = `object`
                        if (visitListModel != null) {
                            observer.onNext(visitListModel)
                        } else {
                            observer.onError(Throwable())
                        }
                    }
                })
            }
        })
        val disposable: Disposable = ob
                .doOnNext(object : Consumer<VisitListModel> {
                    @Throws(Exception::class)
                    override fun accept(t: VisitListModel) {
                        // The counter advances here, before the hop to the main thread. For
                        // example, page 1 with 20 items sets pageIndex to 2, while an empty page
                        // leaves it unchanged so the same page is asked for next time.
                        if (!t.list.isNullOrEmpty()) {
                            pageIndex++
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .share()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<VisitListModel> {
                    @Throws(Exception::class)
                    override fun accept(t: VisitListModel) {
                        val isEmpty = t.list.isNullOrEmpty()
                        if (isEmpty) {
                            // An empty response with nothing loaded yet means there is no data at
                            // all. If earlier pages exist, it only means paging has reached the
                            // end.
                            if (visitList.isEmpty()) {
                                // 没有数据，空视图提示
                                view.onDataIsEmpty()
                            } else {
                                view.loadMoreEnd()
                            }
                        } else {
                            view.onLoadingDataSuccess()
                            // The old rows are cleared only once a refresh has brought new rows,
                            // so a failed or empty refresh keeps what is shown.
                            if (isRefresh) {
                                visitList.clear()
                            }
                            visitList.addAll(t.list)
                            view.notifyListView()
                            // For example, current 3 with total_page 3 stops any further
                            // load-more.
                            if (t.meta.page.current >= t.meta.page.total_page) {
                                view.loadMoreEnd()
                            }
                        }
                        // This runs on both the empty and non-empty paths, and isRefresh tells the
                        // view which indicator to stop.
                        view.loadFinish(isRefresh)
                    }
                }, object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable) {
                        // Only a failed refresh shows the failure message. A failed load-more just
                        // ends its loading state.
                        if (isRefresh) {
                            view.onLoadingDataFailure("加载失败")
                        }
                        view.loadFinish(isRefresh)
                    }
                })
        // The subscription is kept in disposables so it can be disposed along with the others.
        disposable.addTo(disposables)
    }

    override fun getPresenterData(): MutableList<VisitListModel.VisitInfo> {
        return this.visitList
    }
}
