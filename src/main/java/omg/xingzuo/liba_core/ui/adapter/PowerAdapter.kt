/*
 * Binds PowerBean items as planet rows. The title string is the key for both the planet image and
 * its display text, and power sets the progress bar.
 */
package omg.xingzuo.liba_core.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.ui.widget.ProgressHorizontalAndNumberView
import omg.xingzuo.liba_core.util.AstroUtil

class PowerAdapter : BaseQuickAdapter<PowerBean, BaseViewHolder>(R.layout.constellation_adapter_power) {

    override fun convert(helper: BaseViewHolder?, item: PowerBean?) {

        if (item == null || helper == null) return

        helper.setImageResource(R.id.iv_icon,AstroUtil.getPlanetImage(item.title))
        helper.setText(R.id.tv_title,AstroUtil.getPlanetText(item.title))
        // power goes straight to setProgress with the true flag; this adapter applies no range
        // check of its own.
        helper.getView<ProgressHorizontalAndNumberView>(R.id.phanv)?.setProgress(item.power, true)
        helper.getView<ProgressHorizontalAndNumberView>(R.id.phanv)?.setBgColor("")

        helper.getView<ProgressHorizontalAndNumberView>(R.id.phanv)?.setFinishColor("")


    }
}
