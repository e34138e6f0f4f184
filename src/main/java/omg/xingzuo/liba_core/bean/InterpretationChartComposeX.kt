/*
 * Immutable, serializable record of four nullable nested entries; Java serialization also writes
 * each non-null entry.
 */
package omg.xingzuo.liba_core.bean

data class InterpretationChartComposeX(
    val fire: InterpretationChartComposeXBean?,
    val soil: InterpretationChartComposeXBean?,
    val water: InterpretationChartComposeXBean?,
    val wind: InterpretationChartComposeXBean?
):java.io.Serializable
