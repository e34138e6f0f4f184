/*
 * Gson-mapped decoration-center item; unlike the other decoration models, it does not implement
 * Serializable.
 */
package com.velviria.feelsowarm.mine.model

import com.google.gson.annotations.SerializedName

class DecorateCenterModel {
    @SerializedName("dec_id")
    var id: Int = 0
    var name: String? = null
    var price: Int = 0
    /**
     * 时长
     */
    var duration: Int = 0
    /**
     * 图片类型
     */
    var img_type: Int = 0
    /**
     * Filled from the img_url key, which the other decoration models map to imgUrl instead.
     */
    @SerializedName("img_url")
    var svgUrl: String? = null
    @SerializedName("icon_url")
    var iconUrl: String? = null
    var help: String? = null
}
