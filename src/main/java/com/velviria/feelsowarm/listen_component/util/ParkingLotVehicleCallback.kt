/*
 * A function object of type (Vehicle) -> Unit, so it can be passed wherever such a callback is
 * expected; invoking it shows the vehicle through the helper with the stored activity.
 */
package com.velviria.feelsowarm.listen_component.util

import android.support.v4.app.FragmentActivity
import android.widget.ImageView
import android.widget.LinearLayout
import com.velviria.feelsowarm.base.view.parkinglot.DrawerLayout
import com.velviria.feelsowarm.listen_component.bean.Vehicle
import com.velviria.feelsowarm.listen_component.presenter.LiveRoomParkProtocol

class ParkingLotVehicleCallback(
        private val helper: ParkingLotHelper,
        private val presenter:LiveRoomParkProtocol.Presenter,
        private val drawerLayout: DrawerLayout,
        private val drawerRight: LinearLayout,
        private val parkingLotNode: ImageView,
        private val activity: FragmentActivity): (Vehicle) -> Unit {

    /**
     * Delegates to showVehicle using the activity given at construction.
     */
    override fun invoke(vehicle: Vehicle) {
        helper.showVehicle(activity, vehicle)
    }
}
