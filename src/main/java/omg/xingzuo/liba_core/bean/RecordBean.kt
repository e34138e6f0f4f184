/*
 * Pairs a code and message with a RecordData list that, unlike ProjectBean's, is non-null.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class RecordBean(
    val data: List<RecordData>,
    val code: Int,
    val msg: String
) : Serializable
