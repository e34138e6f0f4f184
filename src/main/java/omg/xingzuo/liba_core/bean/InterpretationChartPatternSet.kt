/*
 * Serializable value with three ratio strings and one pattern description; the ratios stay text.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class InterpretationChartPatternSet(
    val change_ratio: String,
    val fixed_ratio: String,
    val initiation_ratio: String,
    val pattern_desc: String
) : Serializable
