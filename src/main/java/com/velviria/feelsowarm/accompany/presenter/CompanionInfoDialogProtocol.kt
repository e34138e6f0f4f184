/*
 * Defines the contract for the companion info dialog. The presenter is given a teacher model,
 * loads companion data by id, tells whether the companion is the current user, and joins or
 * cancels a chat at a cost. checkExpiredTime takes the server and expiry times, and in response
 * the View enables the join button with the remaining seconds or disables it.
 */
package com.velviria.feelsowarm.accompany.presenter

import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.core.mvp.BaseView
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel
import com.velviria.feelsowarm.listen_component.bean.TeacherInfoModel

/**
 * 约陪老师信息
 * @ClassName: CompanionInfoDialogProtocol
 */
interface CompanionInfoDialogProtocol {
    interface View : BaseView {

        fun onLoadingDataSuccess(companionInfo: TeacherInfoDean)

        fun onLoadingDataFailure(msg: String)

        fun onJoinChattingSuccess(accompanyOrderModel: AccompanyOrderModel)

        fun onJoinChattingFailure(msg: String)

        fun notifyCancelChatting()

        fun showChargeDialog()

        fun setJoinButtonAvailable(remainingSeconds: Int)

        fun setJoinButtonUnAvailable()
    }

    interface Presenter : BasePresenter {
        fun setTeacherInfo(teacherInfo: TeacherInfoModel)

        fun loadCompanionData(id: String)

        fun isCompanionMySelf(): Boolean

        fun joinChatting(cost: Int)

        fun cancelChatting()

        fun checkExpiredTime(serverTime: Int, expiredTime: Int)
    }
}
