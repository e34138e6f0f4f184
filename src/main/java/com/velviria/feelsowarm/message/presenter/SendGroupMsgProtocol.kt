/*
 * Contract for sending one text or image message to a chosen group of fans: the view shows the
 * recipient count and names, shows short messages and can open the system message page.
 */
package com.velviria.feelsowarm.message.presenter

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.message.fans.FansListModel
import java.io.File

interface SendGroupMsgProtocol {
    interface View : BaseView {
        fun setSendNumText(num: Int)
        fun setSendUserNames(fans: String)
        fun gotoSystemMsgPage()
        fun toast(msg: String?)
    }

    interface Presenter : BasePresenter {
        fun initSendUserNameStr(fans: List<FansListModel.FansModel>)
        fun sendImMessage(content: String)
        fun sendPicMessage(file: File)
    }
}
