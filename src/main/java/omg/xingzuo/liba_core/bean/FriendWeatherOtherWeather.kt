/*
 * An extra weather entry in the detail record; ys_content and ys_tag may be null.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class FriendWeatherOtherWeather(
    var planet_icon:List<String>,
    var planets:String,
    var ys_surplus_day:Int,
    var ys_title: String,
    var ys_content: String?,
    var ys_total_day:Int,
    var ys_tag:String?


):Serializable
