/*
 * Binds driver items with name, price per duration and icon, and frames one selected row with a
 * highlight background. The host picks that row through setSelectedPosition, which redraws the
 * whole list. The buy button, and the description when help text exists, are reported as child
 * clicks.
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

class DecorateCenterAdapter(context: Context) : BaseQuickAdapter<DecorateCenterModel, BaseViewHolder>(R.layout.mine_driver_item_layout) {
    private var context: Context = context
    /**
     * Index of the highlighted row; it starts at 0, so the first row looks selected before any
     * pick.
     */
    private var selectedPosition = 0

    override fun convert(helper: BaseViewHolder, item: DecorateCenterModel) {
        helper.setText(R.id.driverItemName, item.name)
        // A price of 30 with a duration of 7 gives "30N币/7天".
        helper.setText(R.id.driverItemMoney, "${item.price}N币/${item.duration}天")
        helper.addOnClickListener(R.id.driverItemBtn)
        ImageLoadUtils.load(helper.getView<ImageView>(R.id.driverItemGiftImg), item.iconUrl)

        //选中样式
        if (selectedPosition == helper.adapterPosition) {
            helper.getView<ConstraintLayout>(R.id.driverItemConstraintLayout).setBackgroundResource(R.drawable.mine_decorate_center_select_stroke_bg)
        } else {
            helper.getView<ConstraintLayout>(R.id.driverItemConstraintLayout).setBackgroundResource(R.drawable.base_bg_white_corner_10)
        }

        //驾驶详情
        if (item.help?.isNotEmpty() == true) {
            helper.setVisible(R.id.driverItemDesc, true)
            helper.addOnClickListener(R.id.driverItemDesc)
        } else {
            // setGone with false hides the description so it takes no space, and rows with null or
            // empty help never get its click.
            helper.setGone(R.id.driverItemDesc, false)
        }

    }

    /**
     * 设置选中
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Rebinds every row, so the old highlight is cleared as the new one is drawn.
        notifyDataSetChanged()
    }
}
