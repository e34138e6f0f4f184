/*
 * Maps astrology-related keys and numeric scores to Android drawable, color and string resources,
 * derives a zodiac key from a birth timestamp, and builds per-user preference keys for friend
 * cover images. Most methods are independent lookups: a string or integer key goes through a when
 * expression, and any unmatched key, including null, falls to a default, 0 for resource ids and an
 * empty string for text. A few methods read the object's private fields currentProject and the
 * three ProjectObjValue fields, which start as null, so their results fall back to defaults while
 * those fields are unset. The sign keys returned by getConstellationKey are the same lowercase
 * names the sign icon lookups accept.
 */
package omg.xingzuo.liba_core.util

import com.velviria.feelsowarm.base.util.SpUtils
import omg.xingzuo.liba_core.AppKeys
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.bean.MineProjectBean
import omg.xingzuo.liba_core.bean.ProjectObjValue
import kotlin.random.Random

/**
 * Being a Kotlin object, this is a singleton, so the project fields it holds are shared by every
 * caller.
 */
object AstroUtil {

    // Picks the sign of the month, or of the previous one when the day lies before the cut-off day
    fun getConstellationKey(birthdayTime: Long?): String {
        // Stays empty when the timestamp is null or when parsing fails, since the catch block only
        // logs and this initial value is returned.
        var currentConstellation = ""
        try {
            if (birthdayTime != null) {
                // Month and day are parsed from the formatted strings with toInt, which throws on
                // a non-numeric result; the catch below turns that into an empty key.
                val month = DateUtils.formatTimeMillis(birthdayTime, "MM").toInt()
                val dd = DateUtils.formatTimeMillis(birthdayTime, "dd").toInt()
                // Holds the cut-off day for each month, indexed by month - 1; a day before it
                // belongs to the sign at index month - 1, otherwise to the sign at index month.
                val dayArr = arrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
                // Has thirteen entries with capricorn at both ends, so constellationArr[month]
                // stays in range for December. For example, 25 December gives month 12 and
                // dayArr[11] = 22; 25 is not below 22, so index 12 yields capricorn, while 5
                // January gives 5 < 20 and index 0, also capricorn.
                val constellationArr = arrayOf(
                    "capricorn",
                    "aquarius",
                    "pisces",
                    "aries",
                    "taurus",
                    "gemini",
                    "cancer",
                    "leo",
                    "virgo",
                    "libra",
                    "scorpio",
                    "sagittarius",
                    "capricorn"
                )
                // For example, 15 March gives dayArr[2] = 21, so 15 < 21 selects index 2, pisces;
                // 25 March selects index 3, aries.
                currentConstellation = if (dd < dayArr[month - 1])
                    constellationArr[month - 1] else constellationArr[month]
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return currentConstellation
    }

    /**
     * Takes the house number as a string from "1" to "12". Any other value, including null or a
     * padded form such as "01", returns 0, which is not a valid resource id, so callers must check
     * it before loading a drawable.
     */
    fun getPalaceIconRes(value: String?): Int {
        return when (value) {
            "1" -> R.drawable.xz_icon_gong_1
            "2" -> R.drawable.xz_icon_gong_2
            "3" -> R.drawable.xz_icon_gong_3
            "4" -> R.drawable.xz_icon_gong_4
            "5" -> R.drawable.xz_icon_gong_5
            "6" -> R.drawable.xz_icon_gong_6
            "7" -> R.drawable.xz_icon_gong_7
            "8" -> R.drawable.xz_icon_gong_8
            "9" -> R.drawable.xz_icon_gong_9
            "10" -> R.drawable.xz_icon_gong_10
            "11" -> R.drawable.xz_icon_gong_11
            "12" -> R.drawable.xz_icon_gong_12
            else -> 0
        }
    }

    /**
     * Accepts only the three mode keys listed; anything else, including null, yields 0.
     */
    fun getModeIconRes(value: String?): Int {
        return when (value) {
            "change" -> R.drawable.xz_mode_biandong
            "fixed" -> R.drawable.xz_mode_guding
            "initiation" -> R.drawable.xz_mode_qidong
            else -> 0
        }
    }

    fun getModeText(value: String?): String {
        return when (value) {
            "change" -> ""
            "fixed" -> ""
            "initiation" -> ""
            else -> ""
        }
    }


    fun getPlanetText(value: String?): String {
        return when (value) {
            "sunlight" -> ""
            "jupiter" -> ""
            "saturn" -> ""
            "uranus" -> ""
            "mars" -> ""
            "moon" -> ""
            "pluto" -> ""
            "venus" -> ""
            "midheaven" -> ""
            "mercury" -> ""
            "neptune" -> ""
            else -> ""
        }
    }

    /**
     * Covers "asc", which getPlanetImage does not, and maps both "uranus" and "midheaven" to the
     * same drawable, xz_icon_tian; unknown keys give 0.
     */
    fun getPlanetIcon(value: String?): Int {
        return when (value) {
            "sunlight" -> R.drawable.xz_icon_ri
            "jupiter" -> R.drawable.xz_icon_mu
            "saturn" -> R.drawable.xz_icon_tu
            "uranus" -> R.drawable.xz_icon_tian
            "asc" -> R.drawable.xz_icon_sheng
            "mars" -> R.drawable.xz_icon_huo
            "moon" -> R.drawable.xz_icon_yue
            "pluto" -> R.drawable.xz_icon_ming
            "venus" -> R.drawable.xz_icon_jing
            "midheaven" -> R.drawable.xz_icon_tian
            "mercury" -> R.drawable.xz_icon_shui
            "neptune" -> R.drawable.xz_icon_hai
            else -> 0
        }
    }

    /**
     * Uses the same planet keys as getPlanetIcon except "asc", which falls to 0 here.
     */
    fun getPlanetImage(value: String?): Int {
        return when (value) {
            "sunlight" -> R.drawable.xz_icon_planet_taiyang
            "jupiter" -> R.drawable.xz_icon_planet_muxing
            "saturn" -> R.drawable.xz_icon_planet_tuxing
            "uranus" -> R.drawable.xz_icon_planet_tianwang
            "mars" -> R.drawable.xz_icon_planet_huoxing
            "moon" -> R.drawable.xz_icon_planet_yueqiu
            "pluto" -> R.drawable.xz_icon_planet_mingwang
            "venus" -> R.drawable.xz_icon_planet_jingxing
            "midheaven" -> R.drawable.xz_icon_planet_tianding
            "mercury" -> R.drawable.xz_icon_planet_shuixing
            "neptune" -> R.drawable.xz_icon_planet_haiwang
            else -> 0
        }
    }

    /**
     * Takes an integer code from 1 to 3 and looks up the text through ResourceUtil on each call;
     * other codes give an empty string.
     */
    fun getExpressionText(value: Int): String {
        return when (value) {
            1 -> ResourceUtil.getString(R.string.constellation_expression_sun)
            2 -> ResourceUtil.getString(R.string.constellation_expression_moon)
            3 -> ResourceUtil.getString(R.string.constellation_expression_rise)
            else -> ""
        }
    }

    /**
     * The key "soil" resolves to the string resource constellation_tu. The four keys here match
     * those used by getElementColor, getElementIcon and getElementImage.
     */
    fun getElementName(element: String?): String {
        return when (element) {
            "fire" -> ResourceUtil.getString(R.string.constellation_fire)
            "wind" -> ResourceUtil.getString(R.string.constellation_wind)
            "soil" -> ResourceUtil.getString(R.string.constellation_tu)
            "water" -> ResourceUtil.getString(R.string.constellation_water)
            else -> ""
        }
    }

    /**
     * Returns a color resource id, not a resolved color value, so callers must still resolve it.
     * Unknown elements give 0, and unlike getElementName the parameter is non-null.
     */
    fun getElementColor(element: String): Int = when (element) {
        "fire" -> R.color.constellation_color_fire
        "wind" -> R.color.constellation_color_wind
        "soil" -> R.color.constellation_color_soil
        "water" -> R.color.constellation_color_water
        else -> 0
    }

    /**
     * Returns the same drawables as getElementImage, but takes a non-null key, while
     * getElementImage also accepts null and sends it to 0.
     */
    fun getElementIcon(element: String): Int = when (element) {
        "fire" -> R.drawable.s_fire
        "wind" -> R.drawable.s_wind
        "soil" -> R.drawable.s_tu
        "water" -> R.drawable.s_water
        else -> 0
    }

    fun getElementImage(value: String?): Int {
        return when (value) {
            "fire" -> R.drawable.s_fire
            "wind" -> R.drawable.s_wind
            "soil" -> R.drawable.s_tu
            "water" -> R.drawable.s_water
            else -> 0
        }
    }

    fun getSignDesc(name: String?): String {
        return when (name) {
            "aries" -> ""
            "taurus" -> ""
            "gemini" -> ""
            "cancer" -> ""
            "leo" -> ""
            "virgo" -> ""
            "scorpio" -> ""
            "libra" -> ""
            "sagittarius" -> ""
            "capricorn", "capricornus" -> ""
            "aquarius" -> ""
            "pisces" -> ""
            else -> ""
        }
    }

    /**
     * Accepts both "capricorn", the form produced by getConstellationKey, and "capricornus"; any
     * other name, including null, returns 0.
     */
    fun getSignYellowIcon(name: String?): Int {
        return when (name) {
            "aries" -> R.drawable.xz_yollow_icon_baiyang
            "taurus" -> R.drawable.xz_yollow_icon_jingniu
            "gemini" -> R.drawable.xz_yollow_icon_shuangzi
            "cancer" -> R.drawable.xz_yollow_icon_juxie
            "leo" -> R.drawable.xz_yollow_icon_shizi
            "virgo" -> R.drawable.xz_yollow_icon_chunv
            "scorpio" -> R.drawable.xz_yollow_icon_tianjie
            "libra" -> R.drawable.xz_yollow_icon_tianping
            "sagittarius" -> R.drawable.xz_yollow_icon_sheshou
            "capricorn", "capricornus" -> R.drawable.xz_yollow_icon_mojie
            "aquarius" -> R.drawable.xz_yollow_icon_shuiping
            "pisces" -> R.drawable.xz_yollow_icon_shuangyu
            else -> 0
        }
    }


    /**
     * Uses the same sign keys as getSignYellowIcon, including both capricorn spellings, and
     * returns 0 for anything else.
     */
    fun getSignCircleIcon(name: String?): Int {
        return when (name) {
            "aries" -> R.drawable.xz_icon_circle_baiyang
            "taurus" -> R.drawable.xz_icon_circle_jingniu
            "gemini" -> R.drawable.xz_icon_circle_shuangzi
            "cancer" -> R.drawable.xz_icon_circle_juxie
            "leo" -> R.drawable.xz_icon_circle_shizi
            "virgo" -> R.drawable.xz_icon_circle_chunv
            "scorpio" -> R.drawable.xz_icon_circle_tianxie
            "libra" -> R.drawable.xz_icon_circle_tiancheng
            "sagittarius" -> R.drawable.xz_icon_circle_sheshou
            "capricorn", "capricornus" -> R.drawable.xz_icon_circle_mojie
            "aquarius" -> R.drawable.xz_icon_circle_shuiping
            "pisces" -> R.drawable.xz_icon_circle_shuangyu
            else -> 0
        }
    }

    /**
     * Uses the same sign keys and fallback as getSignCircleIcon.
     */
    fun getSignPhotoIcon(name: String?): Int {
        return when (name) {
            "aries" -> R.drawable.xz_photo_baiyang
            "taurus" -> R.drawable.xz_photo_jingniu
            "gemini" -> R.drawable.xz_photo_shuangzi
            "cancer" -> R.drawable.xz_photo_juxie
            "leo" -> R.drawable.xz_photo_shizi
            "virgo" -> R.drawable.xz_photo_chunv
            "scorpio" -> R.drawable.xz_photo_tianxie
            "libra" -> R.drawable.xz_photo_tiancheng
            "sagittarius" -> R.drawable.xz_photo_sheshou
            "capricorn", "capricornus" -> R.drawable.xz_photo_mojie
            "aquarius" -> R.drawable.xz_photo_shuiping
            "pisces" -> R.drawable.xz_photo_shuangyu
            else -> 0
        }
    }

    fun getLetterDesc(label: String?): String {
        return when (label) {
            "s" -> ""
            "z" -> ""
            "x" -> ""
            "d" -> ""
            "c" -> ""
            "f" -> ""
            "g" -> ""
            "h" -> ""
            "j" -> ""
            "k" -> ""
            "l" -> ""
            "a" -> ""
            else -> ""
        }
    }

    fun getLetterLabel(label: String?): String {
        return when (label) {
            "s" -> ""
            "z" -> ""
            "x" -> ""
            "d" -> ""
            "c" -> ""
            "f" -> ""
            "g" -> ""
            "h" -> ""
            "j" -> ""
            "k" -> ""
            "l" -> ""
            "a" -> ""
            else -> ""
        }
    }

    fun getColorDesc(name: String?): String {
        return when (name) {
            "red" -> ""
            "blue" -> ""
            "yellow" -> ""
            "green" -> ""
            "cyan" -> ""
            "darkgreen" -> ""
            "pink" -> ""
            else -> ""
        }
    }

    fun getSymbolDesc(name: String?): String {
        return when (name) {
            "@" -> ""
            "?" -> ""
            "" -> ""
            else -> ""
        }
    }

    fun getSymbolLabel(name: String?): String {
        return when (name) {
            "@" -> ""
            "?" -> ""
            "" -> ""
            else -> ""
        }
    }

    /**
     * Computes a displayed count from the first entry of currentProject's user_count_list. Its
     * value is split into parts, with the first used as a factor and the second as an offset. For
     * example, parts "2" and "10" with score 3.5 give 2 × 3.5 + 10 = 17.0, returned as "17". A
     * null project or list, an empty list, fewer than two parts or a non-numeric part all lead to
     * an empty string.
     */
    fun getUserCountText(score: Double): String {
        currentProject?.user_count_list?.getOrNull(0)?.let { bean ->
            val dv = StringUtil.split(bean.value, "")
            if (dv.size > 1) {
                try {
                    // toInt truncates toward zero, so a result of 17.9 would also give "17".
                    return (dv[0].toDouble() * score + dv[1].toDouble()).toInt().toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return ""
    }


    /**
     * Copies the RecordTagName string array into a new ArrayList on each call, so callers can
     * modify the result without affecting other callers.
     */
    fun getRecordTagNames(): List<String> {
        val data = java.util.ArrayList<String>()
        data.addAll(ResourceUtil.getStringArray(R.array.RecordTagName))
        return data
    }

    /**
     * Builds a fresh list the same way from the separate RecordTagId array.
     */
    fun getRecordTagIds(): List<String> {
        val data = java.util.ArrayList<String>()
        data.addAll(ResourceUtil.getStringArray(R.array.RecordTagId))
        return data
    }

    /**
     * Sorts scores into bands by strict greater-than, checked from the highest: 81 and up, 71–80,
     * 61–70, 51–60, 46–50, 41–45, 36–40, and 35 or below, including negative scores. For example,
     * 45 fails score > 45 and matches score > 40, the sixth band.
     */
    fun getWeatherSmallIcon(score: Int): Int {
        return when {
            score > 80 -> R.drawable.xz_weather_small_qing
            score > 70 -> R.drawable.xz_weather_small_duoyun
            score > 60 -> R.drawable.xz_weather_small_yintian
            score > 50 -> R.drawable.xz_weather_small_xiaoyu
            score > 45 -> R.drawable.xz_weather_small_leizhenyu
            score > 40 -> R.drawable.xz_weather_small_dayu
            score > 35 -> R.drawable.xz_weather_small_wumai
            else -> R.drawable.xz_weather_small_bingbao
        }
    }

    /**
     * Uses the same eight score bands as getWeatherSmallIcon, so a given score picks the same band
     * in each drawable set.
     */
    fun getWeatherCardIcon(score: Int): Int {
        return when {
            score > 80 -> R.drawable.xz_main_card_qingtian
            score > 70 -> R.drawable.xz_main_card_duoyun
            score > 60 -> R.drawable.xz_main_card_yintian
            score > 50 -> R.drawable.xz_main_card_xiaoyu
            score > 45 -> R.drawable.xz_main_card_leizhenyu
            score > 40 -> R.drawable.xz_main_card_dayu
            score > 35 -> R.drawable.xz_main_card_wumai
            else -> R.drawable.xz_main_card_bingbao
        }
    }

    /**
     * Uses the same bands as the other weather icon lookups.
     */
    fun getWeatherBigIcon(score: Int): Int {
        return when {
            score > 80 -> R.drawable.xz_weather_big_qing
            score > 70 -> R.drawable.xz_weather_big_duoyun
            score > 60 -> R.drawable.xz_weather_big_yintian
            score > 50 -> R.drawable.xz_weather_big_xiaoyu
            score > 45 -> R.drawable.xz_weather_big_leizhenyu
            score > 40 -> R.drawable.xz_weather_big_dayu
            score > 35 -> R.drawable.xz_weather_big_wumai
            else -> R.drawable.xz_weather_big_bingbao
        }
    }


    /**
     * A null score returns the default shape drawable instead of a band; other scores go through
     * the same eight bands.
     */
    fun getWeatherBgIcon(score: Int?): Int {
        return if (score == null) {
            R.drawable.shape_default_weather_photo
        } else when {
            score > 80 -> R.drawable.xz_weather_bg_qing
            score > 70 -> R.drawable.xz_weather_bg_duoyun
            score > 60 -> R.drawable.xz_weather_bg_yintian
            score > 50 -> R.drawable.xz_weather_bg_xiaoyu
            score > 45 -> R.drawable.xz_weather_bg_leizhenyu
            score > 40 -> R.drawable.xz_weather_bg_dayu
            score > 35 -> R.drawable.xz_weather_bg_wumai
            else -> R.drawable.xz_weather_bg_bingbao
        }
    }

    /**
     * Builds the key from the friendWeatherBgPath prefix followed by the current user's id and the
     * friend id, with no separator, so covers are stored per user and per friend. loadFriendCover
     * must build exactly the same key.
     */
    fun saveFriendCover(friendId: String, coverPath: String) {
        val userInfo = UserInfoManager.instance.userInfo
        SpUtils.putString(
            AppKeys.PrefKeys.friendWeatherBgPath + "${userInfo.userId}${friendId}",
            coverPath
        )
    }

    /**
     * Reads the path stored by saveFriendCover under the same prefix + userId + friendId key, so a
     * cover saved under a different userInfo.userId is not found.
     */
    fun loadFriendCover(friendId: String): String {
        val userInfo = UserInfoManager.instance.userInfo
        return SpUtils.getString(AppKeys.PrefKeys.friendWeatherBgPath + "${userInfo.userId}${friendId}")
    }

    /**
     * Null scores return an empty string. Other scores go through the same bands as the weather
     * icons, and only the top band and the 61–70 band return a file name ending in .svga.
     */
    fun getSvgaName(score: Int?): String {
        if (score == null) {
            return ""
        }
        return when {
            score > 80 -> "icon_taiyang.svga"
            score > 70 -> ""
            score > 60 -> "icon_yingtian.svga"
            score > 50 -> ""
            score > 45 -> ""
            score > 40 -> ""
            score > 35 -> ""
            else -> ""
        }
    }

    /**
     * Private and initialised to null. getUserCountText and getRandomDefaultAvatar read it and
     * return empty strings while it is null.
     */
    private var currentProject: MineProjectBean? = null
    /**
     * Backs getProjectValue for the key "stable"; this field and the next two each stay null until
     * assigned.
     */
    private var stableValue: ProjectObjValue? = null
    private var goodValue: ProjectObjValue? = null
    private var challengeValue: ProjectObjValue? = null

    /**
     * Unknown keys and null return null, the same as an unset field, so callers cannot tell the
     * two apart.
     */
    fun getProjectValue(value: String?): ProjectObjValue? {
        return when (value) {
            "stable" -> stableValue
            "good" -> goodValue
            "challenge" -> challengeValue
            else -> null
        }
    }

    /**
     * takeIf skips an empty list, so Random.nextInt never gets a bound of 0, which would throw
     * IllegalArgumentException; the index always lies in 0 until size. A null project, a null list
     * and an empty list all return an empty string.
     */
    fun getRandomDefaultAvatar(): String {
        currentProject?.default_avatar_list?.takeIf { it.isNotEmpty() }?.let { list ->
            val index = Random.nextInt(list.size)
            return list[index].value
        }
        return ""
    }

    // Adjusts the wording of the text for the given gender
    fun formatText(gender: Int?, value: String?): String {
        // Null or empty input returns an empty string, and a gender other than 0 or 1 returns the
        // text unchanged.
        if (value.isNullOrEmpty()) {
            return ""
        }
        return when (gender) {
            1 -> value.replace("", "").replace("", "")
            0 -> value.replace("", "").replace("", "")
            else -> value
        }
    }

    fun getFortuneDesc(score: Int): String {
        return when {
            score > 80 -> ""
            score > 70 -> ""
            score > 60 -> ""
            score > 50 -> ""
            score > 45 -> ""
            score > 40 -> ""
            score > 35 -> ""
            else -> ""
        }
    }

    /**
     * Uses the same gender codes as formatText, 0 for female and 1 for male; any other value gives
     * "unknow".
     */
    fun getGenderText(gender: Int): String {
        return when (gender) {
            0 -> "female"
            1 -> "male"
            else -> "unknow"
        }
    }
}
