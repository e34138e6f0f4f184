/*
 * Serializable duration and price pair, both defaulting to 0.
 */
package com.velviria.feelsowarm.listen_component.bean

import java.io.Serializable

data class LineMicConfigShowTimeList (
        var duration : Int = 0,
        var price : Int = 0
):Serializable
