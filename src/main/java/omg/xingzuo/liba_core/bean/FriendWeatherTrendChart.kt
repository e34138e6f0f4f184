/*
 * One trend point: a date, its description and a score.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class FriendWeatherTrendChart(
    var date:String,
    var date_desc:String,
    var score:Int
):Serializable
