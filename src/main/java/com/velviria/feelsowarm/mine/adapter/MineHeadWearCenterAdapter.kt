/*
 * Binds head-wear items into list rows with a selection frame, a gray look for inactive items, an
 * in-use tag and a remaining or permanent duration. setNewData picks the initial selection from
 * the incoming data before handing it to the base adapter. That selection then drives the frame in
 * convert and the result of getSelectedItem. setSelectedPosition moves the frame and redraws all
 * rows.
 */
package com.velviria.feelsowarm.mine.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.model.MineDecorateModel

class MineHeadWearCenterAdapter(private val context: Context) :
    BaseQuickAdapter<MineDecorateModel, BaseViewHolder>(R.layout.mine_mine_head_wear_item_layout) {

    /**
     * Index of the framed row; reset by setNewData and compared with layoutPosition in convert.
     */
    private var selectedPosition = 0




    override fun convert(helper: BaseViewHolder, item: MineDecorateModel) {
        helper.setText(R.id.driverItemName, item.name)

        if (selectedPosition == helper.layoutPosition) {
            helper.getView<View>(R.id.driverItemConstraintLayout)
                .setBackgroundResource(R.drawable.mine_decorate_center_select_stroke_bg)
        } else {
            helper.getView<View>(R.id.driverItemConstraintLayout)
                .setBackgroundResource(R.drawable.base_bg_white_corner_10)
        }

        when (item.active) {
            //未开通(灰色)
            0 -> {
                helper.getView<TextView>(R.id.driverItemNew).visibility = View.GONE
                helper.getView<View>(R.id.driverItemConstraintLayout).alpha = 0.3f
                helper.getView<ImageView>(R.id.driverItemGiftNoUse).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.driverItemMoney).text = "${item.duration}天有效，未激活"
            }
            //已开通(正常色)
            1 -> {
                helper.getView<View>(R.id.driverItemConstraintLayout).alpha = 1f
                helper.getView<ImageView>(R.id.driverItemGiftNoUse).visibility = View.GONE
                helper.setText(R.id.driverItemMoney, "剩余${item.duration}天")
                // setGone shows the tag when use is 1 and removes it from the layout otherwise.
                helper.setGone(R.id.driverItemNew,item.use == 1)
                }
        }
        //永久使用
        if (item.dressId == 0) {
            helper.getView<ImageView>(R.id.driverItemGiftNoUse).visibility = View.GONE
            // setVisible(false) makes the image invisible, so it still keeps its space in the row.
            helper.setVisible(R.id.driverItemGiftImg,false)
            helper.setText(R.id.driverItemMoney, "永久")
        }else{
            helper.setVisible(R.id.driverItemGiftImg,true)
            ImageLoadUtils.loadWithSize(helper.getView<ImageView>(R.id.driverItemGiftImg), item.iconUrl,0)
        }
    }

    override fun setNewData(data: MutableList<MineDecorateModel>?) {
        //初始化当前选择默认位置
        selectedPosition = 0

        //找到默认选择的位置，如果没有，默认选择第一个
        data?.forEachIndexed { index, mineDecorateModel ->
            if (mineDecorateModel.use==1){
                // The last item with use 1 wins: uses [0,1,0,1] gives selection 3.
                selectedPosition = index
            }
        }

        //选择默认位置中第一个为使用状态
        if (selectedPosition == 0 && data != null && data.isNotEmpty()) {
            // Reached when no item has use 1, or only item 0 does; item 0 is then marked in use,
            // changing the passed list before the base adapter stores it.
            data[0]?.use = 1
        }

        super.setNewData(data)
    }

    //设置点击选中 item 的位置
    fun setSelectedPosition(position: Int) {
        // Skips the full redraw when the tap hits the row that is already selected.
        if (selectedPosition == position) return
        selectedPosition = position
        notifyDataSetChanged()
    }
    fun getSelectedItem(): MineDecorateModel? {
        // On an empty list the selection stays 0; BaseQuickAdapter's getItem returns null for
        // positions outside the data.
        return getItem(selectedPosition)
    }
}
