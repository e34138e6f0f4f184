/*
 * Serializable chat room record; the Int fields default to 0 and may be omitted, while every
 * String field must be passed, and only server_time cannot be null.
 */
package com.velviria.feelsowarm.listen_component.bean

import java.io.Serializable

data class ChatRoomModel(
    var user_id: String?,
    var obj_id: String?,
    var obj_type: String?,
    var company_duration: Int = 0,
    var company_price: Int = 0,
    var introduction: String?,
    var serve_introduction: String?,
    var show_duration: Int = 0,
    var updated_at: String?,
    var created_at: String?,
    var past_time: Int = 0,
    var server_time: String,
    var id: Int = 0
) : Serializable
