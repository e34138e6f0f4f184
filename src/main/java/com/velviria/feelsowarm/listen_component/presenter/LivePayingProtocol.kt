/*
 * Generic over the room bean type T. The presenter checks payment or pays a cost to enter, and the
 * view hears paid, success, or failure with a message.
 */
package com.velviria.feelsowarm.listen_component.presenter

/**
 *  直播间付费相关Protocol
 */
interface LivePayingProtocol {

    interface View<T> {
        fun onLiveHasPaid(liveBean: T)
        fun onLivePayingSuccess(liveBean: T)
        fun onLivePayingFailure(errMsg: String)
    }

    interface Presenter<T> {
        fun checkHasPaid(liveBean: T)
        fun enterRoomByPayment(cost: Int, liveBean: T)
    }
}
