package com.velviria.feelsowarm.listen_component.util

/**
 * Remembers, per room id, until which epoch second the entry effect (vehicle coming-in) is not
 * shown again, so leaving and re-entering a room within that time does not repeat it.
 */
object DecorateMapHelper {

    @JvmField
    val mComingChannelMap: MutableMap<String?, Long> = HashMap()
}
