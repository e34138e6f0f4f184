/*
 * Declares the contract between a live-room screen and its presenter for two accompany chat
 * buttons, one to start a chat and one to dial. The presenter works out which button shows from
 * the user's role and any pending link, then drives the View's icon setters. The View receives a
 * SimpleChatRoomModel for a specific link, or null when the dialing button is hidden.
 */
package com.velviria.feelsowarm.listen_component.presenter

import android.support.v4.app.FragmentActivity

import com.velviria.feelsowarm.listen_component.bean.ChatRoomModel
import com.velviria.feelsowarm.listen_component.bean.SimpleChatRoomModel

import io.reactivex.Observable

interface CompanyChatConnectingProtocol {

    interface View {
        /** 设置聊天按钮显示 */
        fun setInitiateCompanyIconVisible(visible: Boolean)
        /** 设置拨号按钮显示、 连接对象 */
        fun setDialingIconVisible(visible: Boolean, chatRoom: SimpleChatRoomModel?)
        /** 恢复拨号、聊天正常状态 */
        fun setRelevantIconToIdle()
        /** 跳转到发起聊天 */
        fun goInitiateCompanyActivity()
        /** 公屏上添加陪伴相关信息 */
        fun addAccompanyPublicScreenMessage()
        /** 展示正在聊天的信息对话框 */
        fun showCompanionInfoDialog()
        /** 刷新发起/拨号按钮状态*/
        fun notifyRefreshRelevantIcon(chatRoom: SimpleChatRoomModel)

        /**
         * Unlike the other callbacks, this one takes the full ChatRoomModel rather than the
         * SimpleChatRoomModel.
         */
        fun notifyAllHasNewCompanionRequest(chatRoomMode: ChatRoomModel)
    }

    interface Presenter {
        /**
         * In CompanyChatPresenter, isAdmin hides both buttons whatever link is pending. channelId
         * and fromType become the keys of the pending-link lookup, so this must run before any
         * refresh.
         */
        fun initCompanyChatPresenter(isAdmin: Boolean, channelId: String, fromType: String)
        /**
         * In CompanyChatPresenter this disposes every subscription made so far.
         */
        fun releaseCompanyChatPresenter()
        /** 检查用户身份是否是陪伴(聊天)[接听方]*/
        fun checkIfCompanion()
        /** 检查是否有需要进行的拨号[接听方] */
        fun checkHasOnGoingDialing(): Observable<SimpleChatRoomModel>
        /** 更新拨号、发起 icon 状态 [指定陪聊]*/
        fun refreshRelevantIcon(chatRoom: SimpleChatRoomModel)
        /** 更新拨号、发起 icon 状态*/
        fun refreshRelevantIcon()
        /** 刷新发起/拨号按钮为空闲状态*/
        fun refreshRelevantIconToIdle()

        /** 是否是创建了发出链接的，是否界面显示为 拨号 */
        fun isCreateLink() : Boolean

        /** 弹出陪伴信息弹窗 */
        fun showCompanionInfoDialog(mActivity: FragmentActivity?,
                                    linkId: Int)
    }
}
