/*
 * Serializable pair of two strings, color and img, nested inside ProjectData.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class ProjectObjValue(
    val color: String,
    val img: String
) : Serializable
