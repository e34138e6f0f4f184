/*
 * MVP contract for the dynamic square feed. Each of the view's load callbacks takes an isRefresh
 * flag like the one requestDynamicIndex receives, so a single result path can tell a refresh from
 * a next-page load. Per-item actions such as following, commenting and rewarding take an adapter
 * position, so a result can be matched to a single row. The navigation methods take a
 * FragmentActivity that may be null.
 */
package com.velviria.feelsowarm.discover.presenter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.discover.adapter.DynamicSquareFragmentAdapter
import com.velviria.feelsowarm.discover.ui.DynamicNineGridView
import com.velviria.feelsowarm.discover.ui.ExpandTextView

interface DynamicSquareIProtocol {
    interface View : BaseView {
        fun attentionSuccess(position: Int)

        /**
         * Returns the comment text and the position together with the message, so the view can
         * update that row without looking it up again.
         */
        fun responseAddDynamicComment(msg: String, position: Int, comment: String)

        fun onLoadingDataSuccess(isRefresh: Boolean, data: List<DynamicSquareModel.ListBean>)

        fun onDataIsEmpty(isRefresh: Boolean)

        fun onLoadError(refresh: Boolean)
    }

    interface Presenter : BasePresenter {

        fun requestDynamicIndex(isRefresh: Boolean)

        fun expandTextClick(itemEntity: DynamicSquareModel.ListBean, expand: ExpandTextView, nineView: DynamicNineGridView?)

        fun onAttachScroll(layoutManager: LinearLayoutManager?, mAdapter: DynamicSquareFragmentAdapter, mDynamicRecycler: RecyclerView)

        fun requestDynamicLook()

        fun showEditCommentDialog(dynamicId: String, commentNumberView: TextView, position: Int)

        /**
         * Takes the comment count TextView directly, alongside the same position that
         * responseAddDynamicComment returns to the view.
         */
        fun requestAddDynamicComment(dynamicId: String, comment: String, commentNumberView: TextView, position: Int, showToast: Boolean)

        fun showRewardDialog(id: Int, position: Int, textView: TextView, itemEntity: DynamicSquareModel.ListBean)

        fun gotoUserInfoFragment(activity: FragmentActivity?, userId: String)

        fun gotoPrivateMessage(activity: FragmentActivity?, userName: String, wfId: String, avatar: String)

        fun gotoAccompanyFragment(activity: FragmentActivity?, userId: String)

        /**
         * The position here is the one attentionSuccess later reports back to the view.
         */
        fun reqAttention(userId: String, position: Int)

        fun gotLiveRoom(pay: Boolean, liveId: Int, activity: FragmentActivity?)

        fun showMoreDialog(type: DynamicSquareModel.ListBean)

        fun stopPlayerAudio()
    }
}
