/*
 * Gson-mapped, Serializable purchase-detail entry. It repeats the user and image fields of
 * DecorateActiveModel and adds the integers active and activeId, both defaulting to 0.
 */
package com.velviria.feelsowarm.mine.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DecorateBuyDetailRecordModel : Serializable {
    /**
     * 赠送人头像
     */
    var avatar: String? = null
    /**
     * 赠送人名称
     */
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
    var active: Int = 0
    /**
     * Read from the JSON key active_id; it stays 0 when the key is missing from the response.
     */
    @SerializedName("active_id")
    var activeId: Int = 0
}
