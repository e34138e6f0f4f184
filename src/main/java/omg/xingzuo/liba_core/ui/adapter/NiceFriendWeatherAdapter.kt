/*
 * Binds each RecordData row of a friend list: name, zodiac sign derived from the parsed birthday,
 * gender icon, round avatar, relation tag and a score card. The card is filled first from the
 * record's weather data and then, when present, from the simple part of its fortune data. Both
 * sources write the same views, so when both exist the fortune values are the ones left on screen.
 * Taps on the more icon go to the adapter's child-click listener, which is registered when each
 * holder is created.
 */
package omg.xingzuo.liba_core.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.bean.FriendWeatherDetailBean
import omg.xingzuo.liba_core.bean.RecordData
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.DateUtils
import omg.xingzuo.liba_core.util.ResourceUtil
import omg.xingzuo.liba_core.util.StringUtil

class NiceFriendWeatherAdapter : BaseQuickAdapter<RecordData, BaseViewHolder>(R.layout.constellation_adapter_friend_weather_nice) {


    /**
     * Registering vIvMore here, rather than in convert, attaches the child click once per created
     * holder instead of on every rebind; taps then reach the adapter's item child click listener.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, i: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, i)

        holder!!.addOnClickListener(R.id.vIvMore)
        return holder
    }

    override fun convert(helper: BaseViewHolder?, item: RecordData?) {

        if (item == null || helper == null) return
        //姓名
        helper.setText(R.id.vTvName, item.name)
        //星座
        helper.setText(
            R.id.vTvConstellation,
            ResourceUtil.getFormattedString(
                R.string.constellation_format_constellaction_zuo,
                AstroUtil.getSignDesc(AstroUtil.getConstellationKey(DateUtils.parseBirthday(item.birthday)))
            )
        )
        //性别
        if (item.gender == 1) {
            // Gender 1 puts the male drawable at the start of the sign text; any other value gets
            // the female drawable.
            helper.getView<TextView>(R.id.vTvConstellation)?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.base_user_male,
                0,
                0,
                0
            )
        } else {
            helper.getView<TextView>(R.id.vTvConstellation)?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.base_user_female,
                0,
                0,
                0
            )
        }
        //头像
        ImageLoadUtils.loadUserCircle(helper.getView<ImageView>(R.id.vIvIcon), item.avatar)
        //标签
        helper.setText(R.id.vIdTag, item.relation)
        // The relation is compared with the first entry of the RecordTagName array to choose the
        // self style or the other style. Any exception thrown while reading the array or colours
        // is printed, and the tag keeps the text already set above.
        try {
            if (item.relation == ResourceUtil.getStringArray(R.array.RecordTagName)[0]) {
                //本人
                helper.setBackgroundRes(R.id.vIdTag, R.drawable.shape_tag_self)
                helper.setTextColor(R.id.vIdTag, ResourceUtil.getColor(R.color.constellation_color_ff6183))
            } else {
                helper.setBackgroundRes(R.id.vIdTag, R.drawable.shape_tag_other)
                helper.setTextColor(R.id.vIdTag, ResourceUtil.getColor(R.color.constellation_color_999999))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //天气
        var weatherTemp: FriendWeatherDetailBean? = item.weatherBean

        // Score, content, title and icons come from the weather data here. The fortune block below
        // writes the same views, so its values replace these when both are present.
        if (weatherTemp != null) {
            //评分
            helper.setText(R.id.vTvScore, weatherTemp.score.toString())

            //描述
            if (StringUtil.split(weatherTemp.planets, "").isNotEmpty()) {
                // Content is set only when the split planets list is non-empty and uses its first
                // element; otherwise vTvContent is not touched in this pass.
                helper.setText(
                    R.id.vTvContent,
                    ResourceUtil.getFormattedString(
                        R.string.constellation_format_weather_important,
                        StringUtil.split(weatherTemp.planets, "")[0]
                    )
                )
            }

            //标题
            helper.setText(R.id.vTvTitle, weatherTemp.ys_title)
            //行星icon
            if (weatherTemp.planet_icon.size >= 2) {
                // Both planet images are set only when at least two planet icons exist; with
                // fewer, neither image view is changed.
                helper.setImageResource(R.id.vIvPlanetOne, AstroUtil.getPlanetImage(weatherTemp.planet_icon[0]))
                helper.setImageResource(R.id.vIvPlanetTwo, AstroUtil.getPlanetImage(weatherTemp.planet_icon[1]))
            }
            // The small weather icon and the card background are both picked from the same score
            // by AstroUtil.
            helper.setImageResource(R.id.vIvWeather, AstroUtil.getWeatherSmallIcon(weatherTemp.score))
            helper.setImageResource(R.id.vIvBg, AstroUtil.getWeatherCardIcon(weatherTemp.score))
        }

        helper.getView<View>(R.id.vIvMore)?.visibility = View.VISIBLE


        var fortune = item.fortuneBean
        if (fortune != null) {
            // Only the simple part of the fortune data is used. When fortune or simple is null,
            // whatever the weather block set stays in place.
            var fortuneTemp = fortune.simple
            if (fortuneTemp != null) {
                //评分
                helper.setText(R.id.vTvScore, fortuneTemp.score.toString())

                //描述
                if (StringUtil.split(fortuneTemp.planets, "").isNotEmpty()) {
                    helper.setText(
                        R.id.vTvContent,
                        ResourceUtil.getFormattedString(
                            R.string.constellation_format_weather_important,
                            StringUtil.split(fortuneTemp.planets, "")[0]
                        )
                    )
                }

                //标题
                helper.setText(R.id.vTvTitle, fortuneTemp.ys_title)
                //行星icon
                if (fortuneTemp.planet_icon.size >= 2) {
                    helper.setImageResource(
                        R.id.vIvPlanetOne,
                        AstroUtil.getPlanetImage(fortuneTemp.planet_icon[0])
                    )
                    helper.setImageResource(
                        R.id.vIvPlanetTwo,
                        AstroUtil.getPlanetImage(fortuneTemp.planet_icon[1])
                    )
                }
                helper.setImageResource(R.id.vIvWeather, AstroUtil.getWeatherSmallIcon(fortuneTemp.score))
                helper.setImageResource(R.id.vIvBg, AstroUtil.getWeatherCardIcon(fortuneTemp.score))
            }
        }
    }
}
