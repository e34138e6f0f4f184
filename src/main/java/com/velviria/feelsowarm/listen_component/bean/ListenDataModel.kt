/*
 * Gson fills liveModel from the JSON "list" array; it stays null when that key is absent.
 */
package com.velviria.feelsowarm.listen_component.bean

import com.google.gson.annotations.SerializedName
import com.velviria.feelsowarm.base.bean.LiveModel

class ListenDataModel {
    @SerializedName("list")
    val liveModel: List<LiveModel>? = null
}
