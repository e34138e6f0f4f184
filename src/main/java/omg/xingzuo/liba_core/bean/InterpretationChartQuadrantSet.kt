/*
 * Serializable data class holding beast_quadrant, a nullable compose section, and the quadrant's
 * title and description text.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class InterpretationChartQuadrantSet(
    val beast_quadrant: Int,
    val compose: InterpretationChartCompose?,
    val quadrant_desc: String,
    val quadrant_title: String
) : Serializable
