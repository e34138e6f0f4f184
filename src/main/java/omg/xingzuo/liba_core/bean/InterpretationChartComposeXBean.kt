/*
 * Immutable serializable value pairing a list of planet strings with one ratio string.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class InterpretationChartComposeXBean(
    val planets: List<String>,
    val ratio: String
) : Serializable
