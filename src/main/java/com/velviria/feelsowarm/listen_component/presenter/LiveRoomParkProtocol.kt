/*
 * Declares the contract for a live room's parking lot of vehicles. The presenter loads a first
 * page and later pages, which the view sets or adds, and handles passengers joining or exiting a
 * vehicle and entering or leaving the lot. Two leave calls return Observable<Boolean> for the
 * caller to subscribe to; the others return nothing or report through callbacks.
 */
package com.velviria.feelsowarm.listen_component.presenter

import com.velviria.feelsowarm.listen_component.bean.ParkingLotModel
import com.velviria.feelsowarm.listen_component.bean.Vehicle

import io.reactivex.Observable

interface LiveRoomParkProtocol {

    interface View {
        fun showVehicleInfo(vehicle: Vehicle)

        fun setParkingLotData(parkingLotModel: ParkingLotModel)

        fun addParkingLotData(parkingLotModel: ParkingLotModel)
    }

    interface Presenter {

        fun requestParkingLotData()

        fun nextParkingLotData()

        fun getVehicle(): Vehicle?

        fun passengerJoinVehicle(vehicle: Vehicle)

        fun leaveParkingLot(room_type: String?, room_id: Int): Observable<Boolean>

        fun enterParkingLot(room_type: String?, room_id: Int)

        fun setIsCompere(isCompere: Boolean)

        fun getIsPassenger(): Boolean

        fun isActionPassenger(status: String?, objUserId: String?, vehicle: Vehicle)

        fun passengerExitVehicle(type: String?, obj_user_id: String?, park_id: String?)

        fun passengerExitVehicleForLeaveRoom(): Observable<Boolean>

        /**
         * Both attention calls report the result through the callback rather than a return value.
         */
        fun getAttentionStatusCallBack(user_id: String, callBack: ((isAttention: Boolean) -> Unit))

        fun attentionHostCallBack(user_id: String, callBack: ((isAttention: Boolean) -> Unit))

    }

}
