/*
 * A content and item pair, serialized inside the detail record.
 */
package omg.xingzuo.liba_core.bean

import java.io.Serializable

data class FriendWeatherInteractRecommend(
    var content:String,
    var item:String
):Serializable
