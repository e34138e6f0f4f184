/*
 * Declares the contract for link-mic PK between two live rooms. The presenter sends start, agree
 * and refuse signals, receives actions with an optional ext map, and reports PK and link-mic
 * state. The view shows or hides the PK container, scores, countdown and end animation.
 */
package com.velviria.feelsowarm.listen_component.presenter

import com.velviria.feelsowarm.base.bean.RoomLinkMicDetailModel

interface LiveRoomPkProtocol {

    interface View {

        fun showPkContainer(linkMicDetailModel: RoomLinkMicDetailModel.DataBean?)

        fun hidePkContainer()

        fun updateScore(homeScore: Long, guestScore: Long)

        fun showEndAnimator()

        fun showPkCountDownTime()

        fun updateTotalDuration(totalDuration: Int)
    }

    interface Presenter {

        fun sendStartPkSignal()

        fun sendStartPkSignalReceipt()

        /**
         * ext may be null, so an action can arrive with no payload.
         */
        fun receiveLinMicPk(action: String, ext: Map<String, Any>?)

        fun updateLinkMicState(action: String)

        fun pkEnd()

        fun openTargetLiveRoom()

        fun clickPkBtn()

        fun initPkState(micId: Int)

        fun isPking(): Boolean

        fun isLinkMicIng(): Boolean

        fun sendAgreeLinkMicSignal(account: String)

        fun sendRefuseLinkMicSignal(account: String)
    }
}
