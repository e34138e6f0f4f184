/*
 * Serializable minimum and maximum duration and price, plus an optional list of duration and price
 * choices; every field defaults to 0 or null.
 */
package com.velviria.feelsowarm.listen_component.bean

import java.io.Serializable

data class LinkMicConfig (
        var min_duration : Int = 0,
        var max_duration : Int = 0,
        var min_price: Int = 0,
        var max_price: Int = 0,
        var show_time_list : List<LineMicConfigShowTimeList>? = null
):Serializable
