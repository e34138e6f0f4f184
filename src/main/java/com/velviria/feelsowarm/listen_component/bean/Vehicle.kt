/*
 * A Gson-mapped vehicle entry for a multi-type list adapter. Snake_case JSON keys fill the
 * constructor fields, and vehicleType chooses the row's item type. Two checks compare the current
 * user's id from UserService, one with the driver's userId and the other with the first
 * passenger's userId.
 */
package com.velviria.feelsowarm.listen_component.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import com.velviria.feelsowarm.base.core.bean.Passenger
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.service.user.UserService
import java.io.Serializable

class Vehicle(@SerializedName("park_id") var parkId: String?, @SerializedName("wf_id") var wfId: String?,
              @SerializedName("user_id") var userId: String?, @SerializedName("user_name") var userName: String?, var avatar: String?,
              @SerializedName("dec_id") var decId: String?, @SerializedName("dec_name") var decName: String?, @SerializedName("dec_icon_url") var decIconUrl: String?,
              @SerializedName("max_passenger_num") var maxPassengerNum: Int?, @SerializedName("passenger_num") var passengerNum: Int?,
              @SerializedName("wealth_grade") var wealthGrade: String?, @SerializedName("vehicle_type") var vehicleType: Int?,
              @SerializedName("passenger_list") var passengerList: ArrayList<Passenger>?) : MultiItemEntity, Serializable {

    /**
     * A null vehicleType falls back to item type 1, so such rows use type 1's layout.
     */
    override fun getItemType(): Int {
        return vehicleType ?: 1
    }

    fun isDriver(): Boolean {
        // If userInfo is null, the left side is null, and that matches only a null userId.
        return ServiceRouter.getService(UserService::class.java).userInfo?.id == userId
    }

    fun isPassenger(): Boolean {
        // Only the first passenger is compared. The emptiness test runs first, so first() and !!
        // are reached only on a non-empty list.
        return passengerList?.isNotEmpty() == true && ServiceRouter.getService(UserService::class.java).userInfo?.id == passengerList?.first()!!.userId
    }

}
