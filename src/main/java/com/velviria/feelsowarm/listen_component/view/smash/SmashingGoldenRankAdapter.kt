/*
 * Binds each egg-smash gift entry to a grid cell, showing its name, its price followed by N币, and
 * its image. A null name or image URL becomes an empty string before binding.
 */
package com.velviria.feelsowarm.listen_component.view.smash

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.bean.SmashGoldenEggGiftModel

class SmashingGoldenRankAdapter : BaseQuickAdapter<SmashGoldenEggGiftModel.DataBean.GiftBean, BaseViewHolder>(R.layout.dialog_smashing_gkideb_eggs_rank_item) {
    override fun convert(helper: BaseViewHolder, item: SmashGoldenEggGiftModel.DataBean.GiftBean) {
        helper.setText(R.id.vGiftName, item.name ?: "")
        // For a coin of 50 the price reads 50N币.
        helper.setText(R.id.vGiftPrice, "${item.coin}N币")
        val gift = helper.getView<ImageView>(R.id.vGiftImg);
        ImageLoadUtils.load(gift,item.image_url?:"")
    }
}
