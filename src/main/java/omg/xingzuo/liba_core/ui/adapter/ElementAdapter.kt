/*
 * Binds each ElementBean to one row: the element string picks the histogram colour, icon and name
 * through AstroUtil, the score sets the histogram, and the planet list fills a nested three-column
 * grid whose adapter is built on a view's first bind and refreshed on later binds.
 */
package omg.xingzuo.liba_core.ui.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.ui.widget.HistogramView
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.DensityUtils
import omg.xingzuo.liba_core.util.DividerGridItemDecoration
import omg.xingzuo.liba_core.util.ResourceUtil

/**
 * 元素分析
 */
class ElementAdapter : BaseQuickAdapter<ElementBean, BaseViewHolder>(R.layout.constellaction_adapter_element) {

    override fun convert(helper: BaseViewHolder?, item: ElementBean?) {
        item?.let {
            helper?.getView<HistogramView>(R.id.histogram_view)?.apply {
                setHistogramColor(ResourceUtil.getColor(AstroUtil.getElementColor(item.element)))
            }
            helper?.apply {
                it.element.apply {
                    setImageResource(R.id.iv_element, AstroUtil.getElementIcon(this))
                    setText(R.id.tv_element, AstroUtil.getElementName(this))
                }
                helper.getView<HistogramView>(R.id.histogram_view)?.apply {
                    setProgress(it.score)
                }
                helper.getView<RecyclerView>(R.id.rv_xz)?.apply {
                    // A null adapter marks a view that has never been bound, so the layout manager
                    // and divider decoration are set up only then. Adding the decoration on every
                    // bind would stack another 5dp gap each time the row is recycled.
                    if (adapter == null) {
                        layoutManager = GridLayoutManager(mContext, 3)
                        addItemDecoration(DividerGridItemDecoration(mContext, DensityUtils.dpToPx(5f), R.color.oms_mmc_transparent))

                        // 先绑定适配器再填充数据
                        val planetAdapter = PlanetAdapter()
                        adapter = planetAdapter
                        planetAdapter.setNewData(it.planetList)
                    } else {
                        (adapter as? PlanetAdapter)?.apply {
                            setNewData(it.planetList)
                        }
                    }
                }
                // Only the last row drops its vLine divider. Every other row sets it back to
                // visible, because a recycled view may have been the last row before.
                if (helper.layoutPosition == itemCount-1){
                    helper.getView<View>(R.id.vLine)?.visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.vLine)?.visibility = View.VISIBLE
                }
            }

        }
    }
}
