/*
 * Defines the contract for the accompany live chat screen. The presenter loads or updates a
 * conversation by id and handles continuing, ending, leaving the room, red packets and sending
 * text from an input field. The View also takes IGameAction calls and responds by updating list
 * items, speaker effects, talk state, timer text, the red dot and error dialogs.
 */
package com.velviria.feelsowarm.accompany.presenter

import android.widget.EditText
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.database.entity.user.UserInfo
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import com.velviria.feelsowarm.listen_component.interf.IGameAction

/**
 * @ClassName AccompanyLiveChatIProtocol
 *
 */
interface AccompanyLiveChatIProtocol {
    interface View : BaseView, IGameAction {
        fun notifyItemChanged(position: Int)

        fun notifyInsert(count: Int)

        fun showUI(result: AccompanyOrderModel.ConversationBean)

        fun showErrorDialog(msg: String?)

        /**
         * One method drives the speaker effect for both sides: isTeacher and isSelf tell whose
         * voice it is, and volume sets its strength.
         */
        fun showSpeakerEffect(isTeacher: Boolean, isSelf: Boolean, volume: Float)

        fun showOrHideMsgRedDot(visible: Int)

        fun loadSuccess()

        fun leaveSuccess()

        fun refreshTalkState(isTeacher: Boolean, isSelected: Boolean)

        fun showTime(time: String?)

        fun showUserOverBtn()

        fun hideInputContainer()
    }

    interface Presenter : BasePresenter {
        fun requestDetail(conversationId: String, needInit: Boolean)

        fun updateDetail(conversationId: String)

        fun toggleContinued(isOpen: Boolean)

        fun getUserInfo(): UserInfo?

        fun userToOver(advanceOver: Boolean)

        fun showUserContinuedDialog()

        fun updateRedPicketState(map: Map<String, Any>?)

        fun giveRedPacker(map: Map<String, String>)

        fun sendMsg(text: EditText?): Boolean

        fun isSelf(wfId: String?): Boolean

        fun leaveRoom()

    }
}
