/*
 * Contract between the new-user list screen and its presenter: the presenter loads pages and
 * exposes the rows it has gathered, and the view receives loading, success, failure, empty and
 * end-of-list callbacks.
 */
package com.velviria.feelsowarm.message.presenter

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.message.fans.FansListModel

interface NewUserLetterProtocol {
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

        fun reqNewUserLetterData(isRefresh: Boolean, isShowLoading: Boolean)

        fun getPresenterData(): List<FansListModel.FansModel>
    }

}
