/*
 * Binds one row per FriendWeatherOtherWeather period: tag, title, content text formatted with the
 * sex given to the constructor, affecting planets, up to two planet icons and a progress bar with
 * a day counter. Progress is the share of total days already passed, worked out from the total and
 * remaining day counts. The tag text selects one of three tag backgrounds by comparing it with
 * string resources. The list passed to the constructor becomes the adapter's data.
 */
package omg.xingzuo.liba_core.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.bean.FriendWeatherOtherWeather
import omg.xingzuo.liba_core.ui.widget.ProgressHorizontalAndNumberView
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.ResourceUtil

/**
 * sex may be null and is passed unchanged to AstroUtil.formatText for every row's content.
 */
class OtherWeatherAdapter(private val sex: Int?, list: MutableList<FriendWeatherOtherWeather>) :
    BaseQuickAdapter<FriendWeatherOtherWeather, BaseViewHolder>(
        R.layout.constellation_adapter_other_weather,
        list
    ) {

    override fun convert(helper: BaseViewHolder?, item: FriendWeatherOtherWeather?) {
        if (helper == null || item == null) return

        //标签
        helper.setGone(R.id.vTvTag, !item.ys_tag.isNullOrEmpty())
        // The tag view is visible only when ys_tag is non-empty, because of the setGone call
        // above, but its text is set either way.
        helper.setText(R.id.vTvTag, item.ys_tag)

        //标题
        helper.setText(R.id.vTvTitle, item.ys_title)

        //描述
        helper.setText(R.id.vTvContent, AstroUtil.formatText(sex, item.ys_content))

        //影响行星
        helper.setText(R.id.vTvAffect, item.planets)

        //计算进度
        helper.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)
            .setProgress(
                ((item.ys_total_day - item.ys_surplus_day).toDouble()
                        / item.ys_total_day.toDouble() * 100).toInt(), true
            )
        // These colour calls run for every row, before the tag branch below repeats them for the
        // three known tags.
        helper.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)
            .setFinishColor("")

        helper.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)
            .setBgColor("")


        // ys_tag is matched against three localized string resources; a tag equal to none of them
        // gets no background from this block.
        when (item.ys_tag) {
            ResourceUtil.getString(R.string.constellation_tag_lianghao) -> {

                helper.setBackgroundRes(R.id.vTvTag, R.drawable.shape_tag_langhao)

                helper.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)
                    .setFinishColor("")
                helper.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)
                    .setBgColor("")

            }
            ResourceUtil.getString(R.string.constellation_tag_tiaozhan) -> {

                helper.setBackgroundRes(R.id.vTvTag, R.drawable.shape_tag_tianzhan)

                helper.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)
                    .setFinishColor("")
                helper.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)
                    .setBgColor("")

            }

            ResourceUtil.getString(R.string.constellation_tag_pingwen) -> {

                helper.setBackgroundRes(R.id.vTvTag, R.drawable.shape_tag_chart)

                helper.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)
                    .setFinishColor("")
                helper.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)
                    .setBgColor("")

            }

        }

        //行星图标
        val psi = item.planet_icon
        // Each branch sets the visibility of both planet views, showing one icon per available
        // entry and hiding the rest; entries after the second are ignored.
        if (psi.isNotEmpty()) {
            helper.getView<ImageView>(R.id.vIvPlanetOne)
                .setImageResource(
                    AstroUtil.getPlanetImage(psi[0])
                )
            helper.getView<ImageView>(R.id.vIvPlanetOne).visibility = View.VISIBLE
            if (psi.size > 1) {
                helper.getView<ImageView>(R.id.vIvPlanetTwo)
                    .setImageResource(
                        AstroUtil.getPlanetImage(psi[1])
                    )
                helper.getView<ImageView>(R.id.vIvPlanetTwo).visibility = View.VISIBLE
            } else {
                helper.getView<ImageView>(R.id.vIvPlanetTwo).visibility = View.GONE
            }

        } else {
            helper.getView<ImageView>(R.id.vIvPlanetOne).visibility = View.GONE
            helper.getView<ImageView>(R.id.vIvPlanetTwo).visibility = View.GONE
        }

        // Worked example: total 10 with 3 remaining gives progress (10 − 3) / 10 × 100 = 70 and
        // text arguments 7, 10, 3. Total 10 with 0 remaining takes the shorter format with 10, 10
        // and progress 100.
        if (item.ys_surplus_day == 0) {
            // A zero or negative total with no days remaining is shown as 1 of 1 at full progress,
            // which overwrites the value computed above. For total 0 that value was 0, because 0.0
            // / 0.0 is NaN and NaN.toInt() is 0.
            if (item.ys_total_day <= 0)
            {
                helper.getView<TextView>(R.id.vTvProgress)
                    .setText(   mContext?.getString(
                    R.string.constellation_format_fortune_day_no,
                    "1",
                    "1"
                ))
                helper.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)
                    .setProgress(100, true)
            }else
                helper.getView<TextView>(R.id.vTvProgress)
                    .setText(   mContext?.getString(
                        R.string.constellation_format_fortune_day_no,
                        (item.ys_total_day - item.ys_surplus_day).toString(),
                        item.ys_total_day.toString()
                    ))
        } else {
            // When remaining days are nonzero, the longer format takes the elapsed, total and
            // remaining counts.
            helper.getView<TextView>(R.id.vTvProgress)
                .setText(   mContext?.getString(
                    R.string.constellation_format_fortune_day,
                    (item.ys_total_day - item.ys_surplus_day).toString(),
                    item.ys_total_day.toString(),
                    item.ys_surplus_day.toString()
                ))
        }

    }
}
