/*
 * Serializable value holding a constellation, its description and one tag, all as strings.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class InterpretationChartMoonSet(
    val constellation: String,
    val constellation_desc: String,
    val tag: String
) : Serializable
