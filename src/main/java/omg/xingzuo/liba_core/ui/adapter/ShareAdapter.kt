/*
 * Binds ShareBean items to share entries, setting each item's icon resource on vIvShare and its
 * title on vTvShare; rows with a null holder or item are not bound.
 */
package omg.xingzuo.liba_core.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import omg.xingzuo.liba_core.R

class ShareAdapter : BaseQuickAdapter<ShareBean, BaseViewHolder>(R.layout.constellation_adapter_share) {

    override fun convert(helper: BaseViewHolder?, item: ShareBean?) {
        if (helper == null || item == null) return
        helper.setImageResource(R.id.vIvShare,item.icon)
        helper.setText(R.id.vTvShare,item.title)

    }
}
