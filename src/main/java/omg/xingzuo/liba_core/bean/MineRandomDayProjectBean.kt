/*
 * Serializable record with a required date string plus three optional ProjectObjValue slots,
 * stable, challenge and good, each defaulting to null.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class MineRandomDayProjectBean(
    var date: String,
    var stable: ProjectObjValue? = null,
    var challenge: ProjectObjValue? = null,
    var good: ProjectObjValue? = null
) : Serializable
