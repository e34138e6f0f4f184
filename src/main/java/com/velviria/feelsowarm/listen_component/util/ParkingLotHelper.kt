/*
 * Forwards a vehicle to a parking-lot drawer controller for display, dropping the call when the
 * activity is null.
 */
package com.velviria.feelsowarm.listen_component.util

import android.support.v4.app.FragmentActivity
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import com.velviria.feelsowarm.listen_component.view.parkinglot.ParkingLotDrawerController

class ParkingLotHelper {
    private var parkingLotView: ParkingLotDrawerController? = null

    fun showVehicle(activity: FragmentActivity?, vehicle: Vehicle) {
        if (activity == null) return
        // Skipped while parkingLotView is null.
        parkingLotView?.showVehicleInfo(activity, vehicle)
    }
}
