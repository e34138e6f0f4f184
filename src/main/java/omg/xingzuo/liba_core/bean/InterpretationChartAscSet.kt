/*
 * Immutable, serializable record of seven non-null text fields; data-class equality compares all
 * seven.
 */
package omg.xingzuo.liba_core.bean

data class InterpretationChartAscSet(
    val constellation: String,
    val constellation_desc: String,
    val houses: String,
    val master_start_constellation_desc: String,
    val master_start_houses_desc: String,
    val asc_set_constellation:String,
    val tag: String,
):java.io.Serializable
