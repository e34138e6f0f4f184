/*
 * MVP contract for picking a person to give a decoration to. The presenter loads either the
 * followed-user list or keyword search results, paged by isLoadMore, and returns each through its
 * own getter. The refresh, load-more and end callbacks take isSearch so the view can tell which
 * list finished. Success has separate callbacks for the two lists.
 */
package com.velviria.feelsowarm.mine.presenter

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.mine.model.DecorateGiveModel

interface DecorateGivePersonProtocol {

    interface Presenter : BasePresenter {
        /**
         * 加载关注的粉丝数据
         */
        fun loadFollowGiveData(tag: String, userId: String?, isLoadMore: Boolean)

        /**
         * 返回关注粉丝数据
         */
        fun getFollowGiveData(): List<DecorateGiveModel.ListBean>

        /**
         * 关键字搜索
         */
        fun loadSearchFriendData(tag: String, keyWord: String, isLoadMore: Boolean)

        /**
         * 返回搜索的好友数据
         */
        fun getSearchFriendData(): List<DecorateGiveModel.ListBean>
    }

    interface View : BaseView {
        fun onRefreshFinish(isSearch: Boolean)

        fun onLoadMoreFinish(isSearch: Boolean)

        fun onLoadMoreEnd(isSearch: Boolean)

        fun onDataIsEmpty()

        /**
         * 进度数据加载成功
         */
        fun onLoadingDataSuccess()

        fun onLoadingSearchSuccess()

        /**
         * 数据加载失败
         */
        fun onLoadingDataFailure(errorMsg: String)

    }
}
