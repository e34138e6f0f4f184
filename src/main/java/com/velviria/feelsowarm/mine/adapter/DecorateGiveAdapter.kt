/*
 * Binds the user list for picking a recipient, showing nickname, signature, avatar and a radio
 * button, and keeps a single choice by storing one selected index.
 */
package com.velviria.feelsowarm.mine.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.RadioButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.model.DecorateGiveModel

/**
 * 赠送头饰选择列表适配器
 */

class DecorateGiveAdapter(context: Context) : BaseQuickAdapter<DecorateGiveModel.ListBean, BaseViewHolder>(R.layout.mine_give_item_layout) {
    private val context: Context = context
    /**
     * -1 matches no row, so nothing is checked until setSelectedPosition is called.
     */
    private var selectedPosition = -1

    override fun convert(helper: BaseViewHolder, item: DecorateGiveModel.ListBean) {
        helper.setText(R.id.mine_give_item_user_nickname, item.user_name)

        helper.setText(R.id.mine_give_item_user_description, item.signature)

        val radioButton = helper.getView<RadioButton>(R.id.mine_give_item_radio)
        // Set on every bind, to either true or false, so a recycled row never keeps a stale check.
        radioButton.isChecked = (selectedPosition == helper.adapterPosition)

        ImageLoadUtils.load(context, helper.getView<ImageView>(R.id.mine_give_item_user_iv), item.avatar)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // A full rebind unchecks the previous row and checks the new one.
        notifyDataSetChanged()
    }
}
