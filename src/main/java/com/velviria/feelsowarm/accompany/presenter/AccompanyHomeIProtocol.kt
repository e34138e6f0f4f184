/*
 * Defines the contract between the accompany home screen and its presenter. The presenter loads
 * paged list data and passes it to the View through its refresh, append, empty and load-more
 * callbacks. It also shows or hides the floating button with an unread order count, and routes
 * taps on that button to the order page or a dialog.
 */
package com.velviria.feelsowarm.accompany.presenter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView

/**
 * 陪伴首页
 * @ClassName: AccompanyHomeIProtocol
 *
 */
interface AccompanyHomeIProtocol {
    interface View : BaseView {

        fun refreshDataToListView(data: List<MultiItemEntity>)

        fun addDataToListView(data: List<MultiItemEntity>)

        fun onDataIsEmpty()

        fun finishRefresh()

        fun loadMoreEnd()

        fun loadMoreComplete()

        fun onLoadingDataFailure(msg: String)

        fun goToOrderPage()

        fun setFloatingBtnVisible(isAccompany: Boolean)

        fun setUnreadOrderCount(count: Int)

        fun onLoadMoreFail()

        fun showAccompanyMoreDialog()

        fun toast(msg: String)

        fun showEmptyTip()
    }

    interface Presenter : BasePresenter {

        fun getPresenterData(): List<MultiItemEntity>

        fun loadHomeListData(isRefresh: Boolean)

        fun refreshPageData()

        fun clickFloatView(v: android.view.View)
    }
}
