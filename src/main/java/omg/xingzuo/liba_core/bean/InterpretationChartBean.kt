/*
 * Immutable, serializable record for one chart interpretation, with three plain strings and seven
 * nested section records, all nullable so any may be absent.
 */
package omg.xingzuo.liba_core.bean

/**
 * Java serialization also writes each non-null nested record, so those types must be serializable
 * too.
 */
data class InterpretationChartBean(
    val asc_set: InterpretationChartAscSet?,
    val element: String?,
    val element_set: InterpretationChartElementSet?,
    val master_star: String?,
    val moon_set: InterpretationChartMoonSet?,
    val pattern: String?,
    val pattern_set: InterpretationChartPatternSet?,
    val power_set: InterpretationChartPowerSet?,
    val quadrant_set: InterpretationChartQuadrantSet?,
    val sun_set: InterpretationChartSunSet?
):java.io.Serializable
