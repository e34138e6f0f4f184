/*
 * Holds one detail record nesting three lists of Serializable types, so Java serialization can
 * write the whole tree.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

/**
 * Only ys_tag may be null.
 */
data class FriendWeatherDetailBean(
    var get_along:List<String>,
    var interact_recommend:List<FriendWeatherInteractRecommend>,
    var other_weather:List<FriendWeatherOtherWeather>,
    var planet_icon:List<String>,
    var planets:String,
    var score:Int,
    var trend_chart:List<FriendWeatherTrendChart>,
    var ys_desc:String,
    var ys_surplus_day:Int,
    var ys_title: String,
    var ys_total_day:Int,
    var ys_tag:String?
): Serializable
