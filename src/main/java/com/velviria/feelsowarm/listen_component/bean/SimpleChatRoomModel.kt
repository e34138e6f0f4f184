/*
 * A serializable record of one chat room's ids, its user's profile fields and two time values.
 */
package com.velviria.feelsowarm.listen_component.bean

import java.io.Serializable

class SimpleChatRoomModel(var id: Int = 0, var wfId: Int?,
                          var user_id: String?, var user_name: String?, var gender: Int,
                          var avatar: String?, var past_time: Int, var server_time: String
) : Serializable
