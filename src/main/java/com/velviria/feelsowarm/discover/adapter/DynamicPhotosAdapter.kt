/*
 * Shows each dynamic photo item as a thumbnail with rounded corners of radius 6, loaded from the
 * small-image form of its pic_url, or of an empty string when the item is null, and can return
 * every picture URL in list order.
 */
package com.velviria.feelsowarm.discover.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ImageUrlUtils
import com.velviria.feelsowarm.discover.R

class DynamicPhotosAdapter : BaseQuickAdapter<DynamicPhotosModel.DynamicPhotosItem, BaseViewHolder>(R.layout.discover_dynamic_photos_item) {

    override fun convert(helper: BaseViewHolder?, item: DynamicPhotosModel.DynamicPhotosItem?) {
        helper?.also {
            it.getView<ImageView>(R.id.mDynamicPhotoItemIv)?.also { iv ->
                ImageLoadUtils.loadRounded(iv, ImageUrlUtils.getSmallImageUrl(item?.pic_url ?: ""), 6)
            }
        }
    }

    /**
     * Copies pic_url from each entry of data in order, so index i of the result matches index i of
     * data.
     */
    fun getPicUrls(): ArrayList<String> {
        val arr = ArrayList<String>(itemCount)

        this.data.forEach {
            arr.add(it.pic_url)
        }
        return arr
    }
}
