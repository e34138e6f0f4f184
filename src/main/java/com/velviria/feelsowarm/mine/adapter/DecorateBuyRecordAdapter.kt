/*
 * Binds each purchase-record row: the description, the time, and the price shown with a leading
 * minus sign. The price color follows active, and the visibility of three views follows official
 * and then otherSend, with the later check winning.
 */
package com.velviria.feelsowarm.mine.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.mine.R
import com.velviria.feelsowarm.mine.model.DecorateBuyRecordModel

class DecorateBuyRecordAdapter(private val context: Context) : BaseQuickAdapter<DecorateBuyRecordModel, BaseViewHolder>(R.layout.mine_buy_record_item) {
    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder, item: DecorateBuyRecordModel) {
        // A price of 30 is shown as "-30".
        helper.setText(R.id.vBuyRecordPrice, "-" + item.price)

        helper.setText(R.id.vBuyRecordTime, item.created)

        helper.setText(R.id.vBuyRecordTitle, item.desc)

        // The look button's click is registered on every row, even when the checks below hide the
        // button.
        helper.addOnClickListener(R.id.vBuyRecordLook) //查看
        // Only 0 and 1 set a color; any other value leaves whatever color the recycled row already
        // had.
        when (item.active) {
            0 -> {
                helper.getView<TextView>(R.id.vBuyRecordPrice).setTextColor(Color.parseColor("#666666"))
            }
            1 -> {
                helper.getView<TextView>(R.id.vBuyRecordPrice).setTextColor(Color.parseColor("#EF4278"))
            }
        }
        // 0 shows the price and vBuyRecordN and hides the look button; 1 does the reverse.
        when (item.official) {
            0 -> {
                helper.getView<TextView>(R.id.vBuyRecordPrice).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.vBuyRecordN).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.vBuyRecordLook).visibility = View.GONE
            }
            1 -> {
                helper.getView<TextView>(R.id.vBuyRecordPrice).visibility = View.GONE
                helper.getView<TextView>(R.id.vBuyRecordN).visibility = View.GONE
                helper.getView<TextView>(R.id.vBuyRecordLook).visibility = View.VISIBLE
            }
        }
        // Runs after the official check and sets the same three views, so whenever otherSend is 0
        // or 1 it decides the result: official 1 with otherSend 0 still shows the price and hides
        // the look button. Values outside 0 and 1 keep the earlier state.
        when (item.otherSend) {
            0 -> {
                helper.getView<TextView>(R.id.vBuyRecordPrice).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.vBuyRecordN).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.vBuyRecordLook).visibility = View.GONE
            }
            1 -> {
                helper.getView<TextView>(R.id.vBuyRecordPrice).visibility = View.GONE
                helper.getView<TextView>(R.id.vBuyRecordN).visibility = View.GONE
                helper.getView<TextView>(R.id.vBuyRecordLook).visibility = View.VISIBLE
            }

        }
    }
}
