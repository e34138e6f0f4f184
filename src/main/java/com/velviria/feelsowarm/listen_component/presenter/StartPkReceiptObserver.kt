/*
 * Observer for the battle request made by sendStartPkSignalReceipt; onNext forwards each
 * RoomBattleModel reply on to onReceiptReceived.
 */
package com.velviria.feelsowarm.listen_component.presenter

import com.velviria.feelsowarm.base.bean.RoomBattleModel
import com.velviria.feelsowarm.base.network.ResultObserver

class StartPkReceiptObserver internal constructor() : ResultObserver<RoomBattleModel>() {
    override fun onNext(t: RoomBattleModel) {
        onReceiptReceived(t)
    }

    internal fun onReceiptReceived(t: RoomBattleModel) {
    }

    override fun onError(httpErrCode: Int, code: Int, msg: String?) {
    }
}
