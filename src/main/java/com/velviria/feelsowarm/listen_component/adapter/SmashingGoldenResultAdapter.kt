/*
 * Shows each golden-egg result item as a name, a count prefixed with "x" (num 3 becomes "x3") and
 * an image. The list items come straight from SmashGoldenEggResultModel.DataBean.ListBean.
 */
package com.velviria.feelsowarm.listen_component.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.bean.SmashGoldenEggResultModel

class SmashingGoldenResultAdapter :
    BaseQuickAdapter<SmashGoldenEggResultModel.DataBean.ListBean, BaseViewHolder>(R.layout.dialog_smashing_gkideb_eggs_result_item) {

    override fun convert(
        helper: BaseViewHolder,
        item: SmashGoldenEggResultModel.DataBean.ListBean
    ) {
        helper.setText(R.id.vGiftName, item.name)
        helper.setText(R.id.vGiftCount, "x" + item.num)
        val img = helper.getView<ImageView>(R.id.vGiftImg)
        // A null image_url is passed as an empty string, so the loader always gets a non-null
        // value.
        ImageLoadUtils.load(img,item.image_url?:"")

    }
}
