/*
 * Binds each FortuneWeather to a fortune card in the same way as the house-content cards: text
 * fields, up to two planet icons, a day-count caption, a tag-coloured progress bar and a
 * user-count line. It also registers the user-count text as a clickable child view, so taps on it
 * are reported through the adapter's child-click listener.
 */
package omg.xingzuo.liba_core.ui.adapter

import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneWeather

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.ui.widget.ProgressHorizontalAndNumberView
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.ResourceUtil

/**
 * 运势
 */
class FortuneLuckyOtherAdapter(list: MutableList<FortuneWeather>, private val marginTop:Int) : BaseQuickAdapter<FortuneWeather, BaseViewHolder>(R.layout.constellation_adapter_fortune_lucky_other, list) {

    /**
     * Registering here rather than in convert adds the click id once per newly created holder, not
     * again on every rebind of a recycled one.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return super.onCreateDefViewHolder(parent, viewType).apply {
            this.addOnClickListener(R.id.vTvLikeCount)
        }
    }

    /**
     * A null item skips the whole bind.
     */
    override fun convert(holder: BaseViewHolder?, item: FortuneWeather?) {
        item?.let {
            holder?.setText(R.id.vTvTitle, item.ys_title)
            holder?.setText(R.id.vTvContent, item.ys_content)
            holder?.setText(R.id.vTvTag, item.ys_tag)
            holder?.setText(R.id.vTvAffect, item.planets)

            // Two or more icons fill both slots, and a single icon fills only the first, leaving
            // the second slot as it was. An empty list touches neither.
            if (item.planet_icon.size >= 2) {
                holder?.setImageResource(R.id.vIvPlanetOne, AstroUtil.getPlanetImage(item.planet_icon.get(0)))
                holder?.setImageResource(R.id.vIvPlanetTwo, AstroUtil.getPlanetImage(item.planet_icon.get(1)))
            }else if (item.planet_icon.isNotEmpty()){
                holder?.setImageResource(R.id.vIvPlanetOne, AstroUtil.getPlanetImage(item.planet_icon.get(0)))
            }

            // Elapsed days are total minus surplus: total 7 and surplus 3 give "4", "7", "3" for
            // the longer format. Surplus 0 uses the shorter two-argument format.
            if (item.ys_surplus_day == 0){
                holder?.setText(R.id.vTvProgress, mContext?.getString(R.string.constellation_format_fortune_day_no, (item.ys_total_day - item.ys_surplus_day).toString(), item.ys_total_day.toString()))
            }else{
                holder?.setText(R.id.vTvProgress, mContext?.getString(R.string.constellation_format_fortune_day, (item.ys_total_day - item.ys_surplus_day).toString(), item.ys_total_day.toString(), item.ys_surplus_day.toString()))
            }

            // The match is against localized string resources; an unrecognised tag keeps the
            // previous background and bar colours.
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

            // Rounded down by toInt: 4 of 7 days is 57.14 and shows 57.
            holder?.getView<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberView)?.setProgress(((item.ys_total_day-item.ys_surplus_day)/(item.ys_total_day).toDouble()*100).toInt(), true)
            // 使用者数量
            holder?.setText(R.id.vTvLikeCount, ResourceUtil.getFormattedString(R.string.constellation_format_ys_user_count, AstroUtil.getUserCountText(item.ys_rate)))
        }
    }
}
