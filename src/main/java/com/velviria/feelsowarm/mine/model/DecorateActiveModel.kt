/*
 * Gson-mapped, Serializable entry for one decoration activity. Snake-case JSON keys such as
 * user_id and img_url map onto camel-case properties, and official defaults to 0.
 */
package com.velviria.feelsowarm.mine.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DecorateActiveModel : Serializable {
    var avatar: String? = null
    var name: String? = null
    @SerializedName("user_id")
    var userId: String? = null
    @SerializedName("wf_id")
    var wfId: String? = null
    @SerializedName("icon_url")
    var iconUrl: String? = null
    @SerializedName("img_url")
    var imgUrl: String? = null
    @SerializedName("user_name")
    var userName: String? = null
    var message: String? = null
    var official: Int = 0
}
