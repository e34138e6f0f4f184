/*
 * Serializable holder of two mutable ProjectData lists; both are nullable and default to null.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class MineProjectBean(
    var user_count_list: MutableList<ProjectData>? = null,
    var default_avatar_list: MutableList<ProjectData>? = null
) : Serializable
