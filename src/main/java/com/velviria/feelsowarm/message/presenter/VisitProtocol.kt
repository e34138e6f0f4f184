/*
 * Contract between the visit list screen and its presenter, with the same paging shape as the
 * new-user list: the presenter loads pages of visit records and the view receives loading and
 * list-state callbacks.
 */
package com.velviria.feelsowarm.message.presenter

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.message.model.VisitListModel

interface VisitProtocol {
    interface View : BaseView {
        fun showLoading()

        fun onLoadingDataSuccess()

        fun onLoadingDataFailure(errorMsg: String)

        fun loadMoreEnd()

        fun loadFinish(isRefresh: Boolean)

        fun onDataIsEmpty()

        fun notifyListView()
    }

    interface Presenter : BasePresenter {

        fun reqVisitData(isRefresh: Boolean, isShowLoading: Boolean)

        fun getPresenterData(): List<VisitListModel.VisitInfo>
    }

}
