package com.velviria.feelsowarm.listen_component.util

import com.velviria.feelsowarm.base.util.PageLoadTracker
import oms.mmc.util.LogUtil

/**
 * Reports a user going up on or down from a mic as an analytics event: "mic_up" or "mic_down",
 * with the room type (obj_type, e.g. "13" for a friends lobby) and the room id.
 */
object MicActionReporter {

    @JvmStatic
    fun report(isUp: Boolean, objType: String, roomId: String?) {
        val eventId = if (isUp) "mic_up" else "mic_down"
        val params = HashMap<String, String>()
        params["obj_type"] = objType
        params["room_id"] = roomId ?: ""
        LogUtil.log("[MicActionReporter] $eventId $params")
        PageLoadTracker.onEventWithMap(eventId, params)
    }
}
