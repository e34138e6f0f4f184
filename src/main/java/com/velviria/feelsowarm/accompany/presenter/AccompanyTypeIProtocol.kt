/*
 * Defines the contract for an accompany category list. The presenter requests companions by skill,
 * attribute and gender, with isLoadMoreView marking paging. The View gets success, empty, failure
 * and refresh or load-more end signals, and the items are read back through getAccompanyTypeData.
 */
package com.velviria.feelsowarm.accompany.presenter

import com.velviria.feelsowarm.accompany.model.AccompanyListV2Model
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView

/**
 * 陪伴分类
 */
interface AccompanyTypeIProtocol {
    interface View : BaseView {
        fun onDataIsEmpty()

        fun onLoadingDataSuccess()

        fun onRefreshFinish()

        fun onLoadMoreFinish()

        fun onLoadMoreEnd()

        fun onLoadingDataFailure(errorMsg: String)
    }

    interface Presenter : BasePresenter {
        fun requestAccompanyType(
            skillId: Int,
            attributeId: Int,
            gender: Int,
            isLoadMoreView: Boolean
        )

        fun getAccompanyTypeData(): List<AccompanyListV2Model.ListBeanX>
    }
}
