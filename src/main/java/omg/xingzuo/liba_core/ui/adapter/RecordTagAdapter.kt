/*
 * Renders relation tags as selectable chips and highlights the one whose position equals
 * selectedPosition. Assigning selectedPosition rebinds every row through notifyDataSetChanged.
 */
package omg.xingzuo.liba_core.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.bean.TagBean
import omg.xingzuo.liba_core.util.ResourceUtil

class RecordTagAdapter : BaseQuickAdapter<TagBean, BaseViewHolder>(R.layout.constellaction_adapter_record_tag) {

    /**
     * Starts at 2; every assignment, even of the same value, redraws all rows.
     */
    var selectedPosition = 2
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder?, item: TagBean?) {
        if (item == null) return

        // Position 0 always gets the grey unchecked style and is never highlighted, even when
        // selectedPosition is 0. A null holder also enters this branch, where the safe calls do
        // nothing.
        if (helper == null
            ||helper.layoutPosition == 0){
            helper?.setTextColor(R.id.tv_tag, ResourceUtil.getColor(R.color.constellation_color_999999))
            helper?.setBackgroundRes(R.id.tv_tag, R.drawable.shape_tag_check_no)
        } else {


            // All other rows are highlighted only when their layout position equals
            // selectedPosition.
            if (selectedPosition == helper?.layoutPosition) {
                helper?.setTextColor(R.id.tv_tag, ResourceUtil.getColor(R.color.oms_mmc_white))
                helper?.setBackgroundRes(R.id.tv_tag, R.drawable.shape_tag_check)
            } else {
                helper?.setTextColor(R.id.tv_tag, ResourceUtil.getColor(R.color.base_app_color))
                helper?.setBackgroundRes(R.id.tv_tag, R.drawable.shape_tag)
            }
        }

        helper?.setText(R.id.tv_tag,item.name)

    }

    }
