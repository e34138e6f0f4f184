/*
 * Binds each FortuneHouseContent to a fortune card. Title, content, tag and affecting planets go
 * straight into text views, and the first two planet icons are mapped to images. The elapsed and
 * remaining days build both a progress caption and a percentage bar, and the tag text chooses the
 * tag background and the bar colours.
 */
package omg.xingzuo.liba_core.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneHouseContent

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.ui.widget.ProgressHorizontalAndNumberView
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.ResourceUtil

/**
 * 运势
 */
class FortuneLuckyAdapter(list: MutableList<FortuneHouseContent>, private val marginTop: Int) : BaseQuickAdapter<FortuneHouseContent, BaseViewHolder>(R.layout.constellation_adapter_fortune_lucky, list) {

    override fun convert(holder: BaseViewHolder?, item: FortuneHouseContent?) {
        item?.let {

            holder?.setText(R.id.vTvTitle, item.ys_title)
            holder?.setText(R.id.vTvContent, item.ys_content)
            holder?.setText(R.id.vTvTag, item.ys_tag)
            holder?.setText(R.id.vTvAffect, item.planets)
            // Both icons are set only when at least two are given; with fewer, neither image is
            // touched.
            if (item.planet_icon.size >= 2) {
                holder?.setImageResource(R.id.vIvPlanetOne, AstroUtil.getPlanetImage(item.planet_icon.get(0)))
                holder?.setImageResource(R.id.vIvPlanetTwo, AstroUtil.getPlanetImage(item.planet_icon.get(1)))
            }


            // Elapsed days are total minus surplus: total 30 and surplus 10 fill the longer format
            // with "20", "30", "10". With surplus 0, the shorter format gets only elapsed and
            // total.
            if (item.ys_surplus_day == 0){
                holder?.setText(R.id.vTvProgress, mContext?.getString(R.string.constellation_format_fortune_day_no, (item.ys_total_day - item.ys_surplus_day).toString(), item.ys_total_day.toString()))
            }else{
                holder?.setText(R.id.vTvProgress, mContext?.getString(R.string.constellation_format_fortune_day, (item.ys_total_day - item.ys_surplus_day).toString(), item.ys_total_day.toString(), item.ys_surplus_day.toString()))
            }

            // The tag is compared with localized string resources, so it must match their text in
            // the current locale. A tag matching none of the three leaves the background and bar
            // colours unchanged.
            when(item.ys_tag){
                ResourceUtil.getString(R.string.constellation_tag_lianghao) -> {
                    holder?.setBackgroundRes(R.id.vTvTag, R.drawable.shape_tag_langhao)
                    holder?.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)?.setFinishColor("#50E3C2")
                    holder?.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)?.setBgColor("#87d8d8d8")
                }
                ResourceUtil.getString(R.string.constellation_tag_tiaozhan) -> {
                    holder?.setBackgroundRes(R.id.vTvTag, R.drawable.shape_tag_tianzhan)
                    holder?.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)?.setFinishColor("#FF9292")
                    holder?.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)?.setBgColor("#87d8d8d8")
                }
                ResourceUtil.getString(R.string.constellation_tag_pingwen) -> {
                    holder?.setBackgroundRes(R.id.vTvTag, R.drawable.shape_tag_chart)
                    holder?.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)?.setFinishColor("#F6D684")
                    holder?.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)?.setBgColor("#87d8d8d8")
                }
            }

            // Percentage of elapsed days, truncated by toInt: 20 of 30 gives 66.67 and shows 66,
            // and 0 of 0 gives NaN, which toInt turns into 0.
            holder?.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)?.setProgress(((item.ys_total_day-item.ys_surplus_day)/(item.ys_total_day).toDouble()*100).toInt(), true)
            // 使用者数量
            holder?.setText(R.id.vTvLikeCount, ResourceUtil.getFormattedString(R.string.constellation_format_ys_user_count, AstroUtil.getUserCountText(item.ys_rate)))
        }
    }
}
