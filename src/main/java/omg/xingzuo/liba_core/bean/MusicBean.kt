/*
 * Serializable response wrapper with an integer code, a message, and a nullable list of MusicDataX
 * items.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class MusicBean(
    val `data`: List<MusicDataX>?,
    val code: Int,
    val msg: String
) : Serializable
