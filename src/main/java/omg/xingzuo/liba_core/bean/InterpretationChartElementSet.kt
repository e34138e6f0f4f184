/*
 * Serializable value pairing a nullable compose entry with element description text; Java
 * serialization also requires that entry to be serializable.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class InterpretationChartElementSet(
    val compose: InterpretationChartComposeX?,
    val element_desc: String
) : Serializable
