/*
 * Shows planet name strings as icons: each string is mapped to a drawable by
 * AstroUtil.getPlanetIcon and set on iv_icon, and null items or holders are skipped.
 */
package omg.xingzuo.liba_core.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.util.AstroUtil

class PlanetAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.constellaction_adapter_planet) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        if (item == null || helper == null) return

        helper.setImageResource(R.id.iv_icon,AstroUtil.getPlanetIcon(item))

    }
}
