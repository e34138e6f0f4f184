/*
 * Pairs a code and message with a ProjectData list that may be null.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class ProjectBean(
    val data: List<ProjectData>?,
    val code: Int,
    val msg: String
) : Serializable
