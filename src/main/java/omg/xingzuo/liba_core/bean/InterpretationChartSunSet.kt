/*
 * Serializable data class that pairs a constellation string with its title and description text.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class InterpretationChartSunSet(
    val constellation: String,
    val constellation_desc: String,
    val constellation_title: String
) : Serializable
