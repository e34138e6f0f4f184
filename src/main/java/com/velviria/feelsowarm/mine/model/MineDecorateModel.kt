/*
 * Gson-mapped, Serializable decoration owned by the user. dress_id, expired_time and active_id are
 * renamed to camel case, and the integer fields default to 0.
 */
package com.velviria.feelsowarm.mine.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MineDecorateModel : Serializable {
    /**
     * 装饰品ID
     */
    @SerializedName("dress_id")
    var dressId: Int = 0
    var name: String? = null
    /**
     * 使用时长
     */
    var duration: Int = 0
    /**
     * 过期时间
     */
    @SerializedName("expired_time")
    var expiredTime: String? = null
    @SerializedName("icon_url")
    var iconUrl: String? = null
    /**
     * Uses the same img_url and icon_url keys as the other decoration models.
     */
    @SerializedName("img_url")
    var imgUrl: String? = null
    /**
     * 使用状态
     */
    var use: Int = 0
    var active: Int = 0
    @SerializedName("active_id")
    var activeId: Int = 0
}
