/*
 * MVP contract for composing and publishing a dynamic post. Photo picking starts with choosePhoto,
 * and its activity result is passed to parseChooseResult. The view updates its photo grid through
 * notifyPhotoGrid or position-based notifyAddItem and notifyDeleteItem. Recording, tag loading,
 * text counting and the exit check each have a matching callback on the view.
 */
package com.velviria.feelsowarm.discover.presenter

import android.app.Activity
import android.content.Intent
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.discover.model.DynamicTagModel

interface ReleaseDynamicProtocol {
    interface View : BaseView {
        fun notifyPhotoGrid(photoList: MutableList<String>)

        fun showExitDialog()

        fun showTagList(tags: MutableList<DynamicTagModel.DynamicTag>)

        fun updateNumText(content: String)

        /**
         * 录音返回结果
         */
        fun showRecordResult(isSuccess: Boolean, url: String)

        fun deleteRecordResult()

        fun releaseClosePage(userId: String)

        fun notifyAddItem(position: Int)

        fun notifyDeleteItem(position: Int)
    }

    interface Presenter : BasePresenter {
        fun parseChooseResult(activity: Activity, intent: Intent)

        fun choosePhoto(activity: Activity)

        fun checkExit(): Boolean

        fun checkNumText(content: String)

        fun getPresenterData(): List<String>

        fun deletePicItem(position: Int)

        fun releaseDynamic()

        fun reqDynamicTags()

        /**
         * 开始录音
         */
        fun startRecord(activity: Activity)

        /**
         * 删除录音
         */
        fun deleteRecord()
    }
}
