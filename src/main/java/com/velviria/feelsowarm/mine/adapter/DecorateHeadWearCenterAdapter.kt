/*
 * Binds head-wear items the way the driver list does, with name, price per duration, icon and a
 * highlighted selected row, but it reports no child clicks. setSelectedPosition moves the
 * highlight, and getSelectedItem returns the model under it so the host can act on the current
 * pick.
 */
package com.velviria.feelsowarm.mine.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.model.DecorateCenterModel

class DecorateHeadWearCenterAdapter(context: Context) : BaseQuickAdapter<DecorateCenterModel, BaseViewHolder>(R.layout.mine_head_wear_item_layout) {
    private var context: Context = context
    /**
     * Starts at 0, so the first item is highlighted and is returned by getSelectedItem before the
     * user picks anything.
     */
    private var selectedPosition = 0

    override fun convert(helper: BaseViewHolder, item: DecorateCenterModel) {
        helper.setText(R.id.driverItemName, item.name)
        // A price of 30 with a duration of 7 gives "30N币/7天".
        helper.setText(R.id.driverItemMoney, "${item.price}N币/${item.duration}天")
        ImageLoadUtils.load(helper.getView<ImageView>(R.id.driverItemGiftImg), item.iconUrl)

        //选中样式
        if (selectedPosition == helper.adapterPosition) {
            helper.getView<ConstraintLayout>(R.id.driverItemConstraintLayout).setBackgroundResource(R.drawable.mine_decorate_center_select_stroke_bg)
        } else {
            helper.getView<ConstraintLayout>(R.id.driverItemConstraintLayout).setBackgroundResource(R.drawable.base_bg_white_corner_10)
        }
    }

    /**
     * 设置选中
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Rebinds every row so only the new position keeps the highlight.
        notifyDataSetChanged()
    }

    /**
     * 获取选中的model
     */
    fun getSelectedItem(): DecorateCenterModel? {
        // BaseQuickAdapter.getItem returns null for an index outside the data, for example on an
        // empty list with selectedPosition 0, so callers must handle null.
        return getItem(selectedPosition)
    }
}
