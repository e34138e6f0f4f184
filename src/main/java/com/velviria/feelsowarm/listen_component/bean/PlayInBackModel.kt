package com.velviria.feelsowarm.listen_component.bean

import java.io.Serializable

/**
 * Summary of a room kept playing in the background while the mini float shows: enough to show
 * the float and to reopen the room from it.
 */
class PlayInBackModel(
    val id: Int,
    val userName: String?,
    val avatar: String?,
    val theme: String?,
    val signature: String,
    /** "live" for a live room, "friend" for a friends lobby. */
    val type: String?,
    val liveId: Int
) : Serializable {

    fun isTypeLive(): Boolean = "live" == type
}
