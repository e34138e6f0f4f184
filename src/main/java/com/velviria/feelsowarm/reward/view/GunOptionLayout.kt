/*
 * Shows one purchasable option as a card. It inflates reward_gun_item into itself and exposes
 * setters for the price and duration text. updateSelectState switches the card between its
 * selected and unselected background and text colours.
 */
package com.velviria.feelsowarm.reward.view

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import com.velviria.feelsowarm.reward.R
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker
import kotlinx.android.synthetic.main.reward_gun_item.view.*

class GunOptionLayout(context: Context?) : ConstraintLayout(context), View.OnClickListener {

    init {
        LayoutInflater.from(context).inflate(R.layout.reward_gun_item, this, true)
    }


    // Selected cards use the select background with black text; unselected cards use the unselect
    // background with white text.
    fun updateSelectState(isSelected: Boolean) {
        if (isSelected) {
            vGunItemRoot.setBackgroundResource(R.drawable.reward_prop_buy_item_bg_select)
            vGunPrice.setTextColor(Color.BLACK)
            vGunDuration.setTextColor(Color.BLACK)
        } else {
            vGunItemRoot.setBackgroundResource(R.drawable.reward_prop_buy_item_bg_unselect)
            vGunPrice.setTextColor(Color.WHITE)
            vGunDuration.setTextColor(Color.WHITE)
        }
    }

    fun setPrice(price: String?) {
        vGunPrice?.text = price
    }

    fun setDuration(duration: String?) {
        vGunDuration?.text = duration
    }


    // The click handler only passes the view to AutoDataTracker and changes no selection state.
    @AutoDataInstrumented
    override fun onClick(v: View?) {
        AutoDataTracker.trackViewOnClick(v)
    }
}
