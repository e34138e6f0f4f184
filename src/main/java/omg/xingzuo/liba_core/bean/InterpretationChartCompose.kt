/*
 * Immutable, serializable record holding four non-null lists of strings, one per named group.
 */
package omg.xingzuo.liba_core.bean

data class InterpretationChartCompose(
    val four: List<String>,
    val one: List<String>,
    val three: List<String>,
    val two: List<String>
):java.io.Serializable
