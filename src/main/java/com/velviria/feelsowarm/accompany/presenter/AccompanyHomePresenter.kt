/*
 * Loads the accompany home list page by page from /company/v2/index on an IO thread and delivers
 * results on the main thread. listData holds every item shown since the last refresh. The page
 * counter advances only when a response has items, and totalPage, read from load-more responses,
 * decides when paging ends. refreshPageData first sets the floating button from the cached user
 * label, which also fetches the unread order count, and then reloads page 1. clickFloatView uses
 * the same label to choose between the order page and the more dialog.
 */
package com.velviria.feelsowarm.accompany.presenter

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.luojilab.component.componentlib.router.Router
import com.lzy.okgo.model.HttpParams
import com.velviria.feelsowarm.accompany.model.AccompanyListV2Model
import com.velviria.feelsowarm.accompany.util.AccompanyNavigator
import com.velviria.feelsowarm.base.bean.TeacherOrderCountModel
import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.mvp.BasePresenterImpl
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.network.RxRequest
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.service.accompany.AccompanyService
import com.velviria.feelsowarm.service.user.UserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 陪伴首页
 * @ClassName: AccompanyHomePresenter
 */
class AccompanyHomePresenter(view: AccompanyHomeIProtocol.View) :
    BasePresenterImpl<AccompanyHomeIProtocol.View>(view), AccompanyHomeIProtocol.Presenter {

    /**
     * Page to request next; it is reset to 1 on refresh and raised in doOnNext only when a
     * response list is non-empty.
     */
    private var currentPage: Int = 1

    /**
     * Page count from the latest load-more response; refresh responses leave it unchanged, so it
     * stays 1 until a load-more succeeds.
     */
    private var totalPage = 1

    /**
     * Items loaded since the last refresh: cleared and refilled on refresh, appended on load-more.
     */
    private var listData: MutableList<MultiItemEntity> = arrayListOf()

    override fun loadHomeListData(isRefresh: Boolean) {
        if (isRefresh) {
            currentPage = 1
        }
        val params = HttpParams()
        params.put("page", currentPage)
        params.put("skill_id", "0")
        RxRequest.RxRequestBuilder.create(context).setUrl(HttpApi.getApiUrl("/company/v2/index"))
            .setParams(params).build().get(AccompanyListV2Model::class.java)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                    // Each subscription is added to the disposables inherited from the base
                    // presenter.
                    disposable ->
                disposables.add(disposable)
            }
        .doOnNext {
            // Runs before the observer's onNext and onFinally, so currentPage already points past
            // the loaded page when onFinally compares it with totalPage.
            t ->
            val list = t.list
            if (!list.isNullOrEmpty()) {
                currentPage++
            }

        }
            .subscribe(object : ResultObserver<AccompanyListV2Model>() {
                override fun onNext(t: AccompanyListV2Model) {
                    val list = t.list
                    val tmpList = ArrayList(list)
                    if (isRefresh) {
                        listData.clear()
                        listData.addAll(tmpList)
                        // A refresh passes the whole list, while load-more passes only the new
                        // chunk. The adapter keeps (and heads) the list it is given, so it gets a
                        // copy: a load-more chunk would otherwise be added twice.
                        view.refreshDataToListView(ArrayList(listData))
                    } else {
                        listData.addAll(tmpList)
                        view.addDataToListView(tmpList)
                        view.loadMoreComplete()
                        val metaBean = t.meta
                        val pageBean = metaBean.page
                        totalPage = pageBean.total_page
                    }
                }

                // A refresh failure is shown as empty data; a load-more failure calls
                // loadMoreComplete and then onLoadMoreFail. msg is not passed to the view.
                override fun onError(httpErrCode: Int, code: Int, msg: String) {
                    if (isRefresh) {
                        view.onDataIsEmpty()
                    } else {
                        view.loadMoreComplete()
                        view.onLoadMoreFail()
                    }
                }

                // Runs after success or error. After a refresh the empty tip appears only when
                // listData is empty, so a failed refresh that follows earlier data keeps the old
                // items and shows no tip.
                override fun onFinally() {
                    super.onFinally()
                    if (isRefresh) {
                        view.finishRefresh()
                        if (listData.isNullOrEmpty()) {
                            view.showEmptyTip()
                        }
                    } else if (currentPage > totalPage) {
                        // Example: a load-more of page 4 with items sets currentPage to 5. With
                        // total_page 4, 5 > 4, so no more pages load.
                        view.loadMoreEnd()
                    }
                }
            })
    }

    override fun refreshPageData() {
        updateFloatingButton()
        loadHomeListData(true)
    }

    /**
     * With no cached user the button is hidden and the unread count is skipped; otherwise the
     * button shows only when label.isAccompany is 1, and the count is loaded in both cases.
     */
    private fun updateFloatingButton() {
        val userInfo =
            ServiceRouter.getService<UserService>(UserService::class.java).getUserInfo(context)
        if (userInfo == null) {
            view.setFloatingBtnVisible(false)
            return
        }
        val label = userInfo.label
        if (label == null || label.isAccompany != 1) {
            view.setFloatingBtnVisible(false)
        } else {
            view.setFloatingBtnVisible(true)
        }
        loadUnreadOrderCount()
    }

    private fun loadUnreadOrderCount() {
        val userService =
            ServiceRouter.getService<UserService>(UserService::class.java)
        // Reads the user through the userInfo property rather than getUserInfo(context); with no
        // user nothing is requested, and a null model in the callback shows a count of 0.
        val userInfo = userService.userInfo
        userInfo?.let {
            val isTeacher = it.label?.isAccompany == 1
            val accompanyService =
                ServiceRouter.getService<AccompanyService>(AccompanyService::class.java)
            accompanyService.accompanyNoStartOrder(
                context,
                isTeacher,
                object : BaseCallBack<TeacherOrderCountModel> {
                    override fun call(model: TeacherOrderCountModel?) {
                            val count =
                                model?.count ?: 0
                            view.setUnreadOrderCount(count)
                    }
                })
        }
    }

    /**
     * Returns listData itself, not a copy, so later loads change what the caller holds.
     */
    override fun getPresenterData(): List<MultiItemEntity> {
        return listData
    }

    override fun clickFloatView(v: View) {
        if (AccompanyNavigator.showNoNetworkTip(v)) {
            return
        }
        val userService =
            Router.getInstance().getService(UserService::class.java.simpleName) as UserService
        val userInfo =
            userService.getUserInfo(context)
        // A missing user or label only shows a toast pointing to the 我的 page to refresh the user
        // info; isAccompany 1 then opens the order page and any other value opens the more dialog.
        if (userInfo == null || userInfo.label == null) {
            this.view.toast("获取用户信息失败,前往我的页面刷新用户信息")
            return
        }
        val label = userInfo.label
        if (label.isAccompany == 1) {
            this.view.goToOrderPage()
        } else {
            this.view.showAccompanyMoreDialog()
        }
    }

    override fun initData(bundle: Bundle?) {
        // Empty implementation
    }

}
