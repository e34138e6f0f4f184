/*
 * Holds one record's profile fields and its optional weather, chart and fortune beans, read from
 * JSON by Gson and Java-serializable. Most properties take their JSON keys as written, while the
 * two annotated ones read the "friend_weather" and "fortune" keys.
 */
package omg.xingzuo.liba_core.bean

import com.google.gson.annotations.SerializedName
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneBean
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; the nested
 * beans stay null until set.
 */
data class RecordData(
        var birthday: String = "",
        var created_at: String = "",
        var gender: Int = 2,
        var id: String = "",
        var friend_user_id: String = "",
        var name: String = "",
        var relation: String = "",
        var home_place: String = "",
        var updated_at: String = "",
        var user_id: String = "",
        var timezone: Int = 0,
        var avatar: String = "",
        var weather_bg: String = "",
        @SerializedName(("friend_weather"))
        var weatherBean: FriendWeatherDetailBean? = null,
        var chartBean: InterpretationChartBean? = null,
        @SerializedName("fortune")
        var fortuneBean: FortuneBean? = null,
        var isCheck: Boolean = false
) : Serializable
