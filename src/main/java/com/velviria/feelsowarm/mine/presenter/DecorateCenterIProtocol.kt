/*
 * MVP contract for the decoration center. The presenter loads paged center items, the user's own
 * decorations and purchase records, each keyed by a tag, with isLoadMore choosing between
 * refreshing and appending. It exposes the results through read-only properties. The view receives
 * refresh, load-more, end, empty, success and failure callbacks, plus onActiveOrWear and
 * onWearFailure for the wear and activate actions.
 */
package com.velviria.feelsowarm.mine.presenter

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.mine.model.DecorateActiveModel
import com.velviria.feelsowarm.mine.model.DecorateBuyRecordModel
import com.velviria.feelsowarm.mine.model.DecorateCenterModel
import com.velviria.feelsowarm.mine.model.MineDecorateModel

/**
 * 装扮中心
 */
interface DecorateCenterIProtocol {

    interface Presenter : BasePresenter {
        fun loadDecorateCenterData(tag: String, type: Int, isLoadMore: Boolean)
        val decorateData: List<DecorateCenterModel>

        fun loadMineDecorateData(tag: String, type: Int, isLoadMore: Boolean)
        val userDecorateData: List<MineDecorateModel>

        fun loadBuyRecord(tag: String, isLoadMore: Boolean)
        val decorateBuyRecord: List<DecorateBuyRecordModel>

        fun toWearDecorate(tag: String, dressId: Int, type: Int)

        fun toActiveDecorate(tag: String, page: Int)

        /**
         * Nullable, so callers must handle the case where no active decoration has been loaded.
         */
        val activeDecorate: DecorateActiveModel?
    }

    interface View : BaseView {
        fun onRefreshFinish()

        fun onLoadMoreFinish()

        fun onLoadMoreEnd()

        fun onDataIsEmpty()

        /**
         * 进度数据加载成功
         */
        fun onLoadingDataSuccess()

        /**
         * 数据加载失败
         */
        fun onLoadingDataFailure(errorMsg: String)


        /**
         * isWear tells the view which of the two actions finished.
         */
        fun onActiveOrWear(isWear: Boolean)

        fun onWearFailure(errorMsg:String)

    }
}
