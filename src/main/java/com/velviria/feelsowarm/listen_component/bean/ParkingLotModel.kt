/*
 * Holds one page of vehicles with the server's total count, and exposes the last vehicle's park id
 * and a count-based end-of-data check.
 */
package com.velviria.feelsowarm.listen_component.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ParkingLotModel(var list: ArrayList<Vehicle>?,
                      @SerializedName("total") var total: Int, var noMoreData: Boolean) : Serializable {

    fun getLastParkId(): String? {
        return list?.lastOrNull()?.parkId
    }

    fun isNoMoreData(): Boolean {
        // A null list counts as 0, so 20 loaded of total 20 gives true, and total 0 gives true
        // even with no list.
        return (list?.size ?: 0) >= total
    }
}
