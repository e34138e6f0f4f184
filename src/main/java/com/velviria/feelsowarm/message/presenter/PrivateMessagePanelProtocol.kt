/*
 * Contract for a panel of recent IM conversations: the presenter handles IM login, loads recent
 * contacts and binds or unbinds message observers, while the view learns whether loading
 * succeeded, failed or returned nothing.
 */
package com.velviria.feelsowarm.message.presenter

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.netease.nimlib.sdk.msg.model.RecentContact

interface PrivateMessagePanelProtocol {
    interface View : BaseView {
        fun onLoadingDataSuccess()
        fun onLoadingDataFailure(errorMsg:String)
        fun onDataIsEmpty()
    }

    interface Presenter : BasePresenter {
        fun getPresenterData(): List<RecentContact>
        fun loginIm()
        fun checkLoginAndLoadMessage()
        fun loadMessageData()
        fun bindMessageObservable()
        fun unbindMessageObservable()
        fun isImLogin():Boolean
    }
}
