/*
 * MVP contract for a person's dynamic feed. The presenter receives the PersonDynamicAdapter and
 * handles navigation to the user-info, accompany, live and private-message screens. It also
 * handles item clicks, the reward and comment dialogs, text expansion and a more-actions dialog.
 * The view gets responseAddDynamicComment with the list position, and upLoadLookSuccess after the
 * viewed-items report.
 */
package com.velviria.feelsowarm.mine.presenter

import android.support.v4.app.FragmentActivity
import android.widget.TextView

import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.callback.PublicItemClickListener
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.discover.adapter.PersonDynamicAdapter
import com.velviria.feelsowarm.discover.ui.DynamicNineGridView
import com.velviria.feelsowarm.discover.ui.ExpandTextView

import java.util.HashSet

interface PersonDynamicProtocol {
    interface Presenter : BasePresenter {
        fun setAdapter(adapter: PersonDynamicAdapter)

        fun gotoUserInfoFragment(activity: FragmentActivity?, userId: String)

        fun gotoAccompanyFragment(activity: FragmentActivity?, userId: String)

        fun gotoLiveFragment()

        fun gotoPrivateMessage(activity: FragmentActivity?, itemEntity: DynamicSquareModel.ListBean?)

        fun clickLiveItem(activity: FragmentActivity, itemEntity: DynamicSquareModel.ListBean)

        fun clickNormalItem(activity: FragmentActivity, itemEntity: DynamicSquareModel.ListBean)

        /**
         * commentNumberView and position identify the row the dialog was opened from.
         */
        fun showRewardDialog(itemEntity: DynamicSquareModel.ListBean?, type: String, objType: String, commentNumberView: TextView, position: Int)

        fun showEditCommentDialog(dynamicId: String, commentNumberView: TextView, position: Int)

        /**
         * Takes a set of strings to report; the HashSet holds each entry once, and the parameter
         * type allows null.
         */
        fun requestDynamicLook(mLookData: HashSet<String>?) //动态访问上报

        fun expandTextClick(itemEntity: DynamicSquareModel.ListBean, expand: ExpandTextView, nineView: DynamicNineGridView?)

        fun showMoreDialog(orEmpty: String, userId: String, listener: PublicItemClickListener)
    }

    interface View : BaseView {
        fun responseAddDynamicComment(msg: String, position: Int)

        fun upLoadLookSuccess()
    }
}
