/*
 * Binds decoration items into list rows, showing name, icon, validity days and a preview button
 * whose clicks go to the adapter's child-click listener. Each bind first recomputes whether item 0
 * counts as in use from the other items. It then paints the selection frame and the active/use
 * state, and finally overrides the row for permanent items (dressId 0). setSelectedPosition stores
 * the tapped position and redraws every row, so the frame follows the tap; before any tap, the
 * in-use item is framed instead.
 */
package com.velviria.feelsowarm.mine.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.model.MineDecorateModel

/**
 * 个人中心-驾驶舱Adaper
 *
 */
class MineDecorateCenterAdapter(private val context: Context): BaseQuickAdapter<MineDecorateModel, BaseViewHolder>(R.layout.mine_mine_drever_item_layout) {
    /**
     * Scratch set rebuilt and cleared on each bind; it carries nothing between binds.
     */
    private var useValues: HashSet<Int>? = null
    /**
     * -1 means nothing has been tapped yet; in that state an active, in-use row gets the frame
     * instead.
     */
    private var selectedPosition: Int = -1

    override fun convert(helper: BaseViewHolder, item: MineDecorateModel) {
        helper.setText(R.id.driverItemName, item.name)
        helper.addOnClickListener(R.id.driverItemBtn)
        ImageLoadUtils.load(helper.getView<ImageView>(R.id.driverItemGiftImg), item.iconUrl)

        //第一项在其余项都未使用时作为使用中
        useValues = HashSet()
        // Collects the use values of every item after the first. For example, uses [?,0,1] gives
        // {0,1}, so item 0 becomes not in use, while [?,0,0] makes it in use. This writes into the
        // model itself, so item 0's use is recomputed whenever any row rebinds.
        for (i in 1 until data.size) {
            useValues?.add(data[i].use)
        }
        if (useValues?.contains(1)!!) {
            data[0].use =0
        } else {
            data[0].use =1
        }
        useValues?.clear()


        // Set before the active branch, because an in-use row may overwrite this background below
        // while selectedPosition is -1.
        if (selectedPosition == helper.adapterPosition) {
            helper.getView<RelativeLayout>(R.id.driverItemRelative)
                .setBackgroundResource(R.drawable.mine_decorate_center_select_stroke_bg)
        } else {
            helper.getView<RelativeLayout>(R.id.driverItemRelative)
                .setBackgroundResource(R.drawable.base_bg_white_corner_10)
        }


        when(item.active) {
            //未开通(灰色)
            0 -> {
                helper.getView<TextView>(R.id.driverItemNew).visibility = View.GONE
                helper.getView<Button>(R.id.driverItemBtn).visibility = View.VISIBLE
                helper.getView<LinearLayout>(R.id.driverItemLinearLayout).alpha = 0.3f
                helper.getView<ImageView>(R.id.driverItemGiftNoUse).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.driverItemMoney).text = item.duration.toString() + "天" + "有效，未激活"
                helper.getView<Button>(R.id.driverItemBtn).text = "预览"
            }
            //已开通(正常色)
            1 -> {
                // A permanent item's button is hidden again by the dressId check at the end, which
                // runs after this branch.
                if (item.dressId != 0) {
                    helper.getView<Button>(R.id.driverItemBtn).visibility = View.VISIBLE
                }
                helper.getView<LinearLayout>(R.id.driverItemLinearLayout).alpha = 1f
                helper.getView<ImageView>(R.id.driverItemGiftNoUse).visibility = View.GONE
                helper.setText(R.id.driverItemMoney, "剩余" + item.duration.toString() + "天")
                helper.getView<Button>(R.id.driverItemBtn).text = "预览"
                when(item.use) {
                    //未使用
                    0 -> {
                        helper.getView<TextView>(R.id.driverItemNew).visibility = View.GONE
                    }
                    //使用中,显示标签,未点选时高亮
                    1 -> {
                        helper.getView<TextView>(R.id.driverItemNew).visibility = View.VISIBLE
                        // Only before any tap; once a position is selected, the frame marks the
                        // tapped row rather than the item in use.
                        if (selectedPosition == -1) {
                            helper.getView<RelativeLayout>(R.id.driverItemRelative)
                                .setBackgroundResource(R.drawable.mine_decorate_center_select_stroke_bg)
                        }
                    }
                }
            }
        }
        //永久使用
        if (item.dressId == 0) {
            // Runs last, so it overrides the button, icon, gray mark and day text set above,
            // whatever the value of active.
            helper.getView<Button>(R.id.driverItemBtn).visibility = View.GONE
            ImageLoadUtils.load(context, helper.getView<ImageView>(R.id.driverItemGiftImg), R.drawable.ic_moren_jinchang)
            helper.getView<ImageView>(R.id.driverItemGiftNoUse).visibility = View.GONE
            helper.setText(R.id.driverItemMoney, "永久")
        }
    }


    //设置点击选中 item 的位置
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Full refresh, so both the old and the new selected rows repaint.
        notifyDataSetChanged()
    }
}
