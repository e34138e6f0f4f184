/*
 * Serializable record of one music track whose fields are all read-only except isPlay, a mutable
 * flag that starts false.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class MusicDataX(
    val auth: String,
    val bgm_url: String,
    val created_at: String,
    val time: String,
    val id: Int,
    val img_url: String,
    val sort: Int,
    val tag: String,
    val title: String,
    val updated_at: String,
    var isPlay: Boolean = false,
) : Serializable
