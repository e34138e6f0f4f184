/*
 * Opens the detail screen for a dynamic feed item when its expandable text is clicked, choosing
 * the route by the item's type string. Text items go to the plain detail page. Image-text and
 * avatar items go to the image detail page; they pass the nine-grid's child image views, its first
 * image as the starting view, and the item's image list. Any other type does nothing.
 */
package com.velviria.feelsowarm.mine.presenter

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import com.velviria.feelsowarm.base.bean.dynamic.DynamicSquareModel
import com.velviria.feelsowarm.base.bean.dynamic.DynamicTypeEnum
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.discover.ui.DynamicNineGridView
import com.velviria.feelsowarm.service.discover.DiscoverService

internal class ExpandClickListener(private val item: DynamicSquareModel.ListBean, private val nineGridView: DynamicNineGridView?) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (item.type) {
            "text" -> {
                ServiceRouter.getService(DiscoverService::class.java).gotoDynamicDetail(BaseApplication.getApplication().currentActivity, item.dynamic_id ?: "", DynamicTypeEnum.TEXT)
            }
            "img_text" -> {
                // Without a grid there are no image views to hand over, so the click is ignored.
                if (nineGridView != null) {
                    val imgList: SparseArray<ImageView> = nineGridView.childView
                    ServiceRouter.getService(DiscoverService::class.java).gotoDynamicDetailImage(BaseApplication.getApplication().currentActivity, item.dynamic_id, imgList.get(0), imgList, item.img_list)
                }
            }
            "avatar" -> {
                if (nineGridView != null) {

                    val imgList: SparseArray<ImageView> = nineGridView.childView
                    ServiceRouter.getService(DiscoverService::class.java).gotoDynamicDetailImage(BaseApplication.getApplication().currentActivity, item.dynamic_id, imgList.get(0), imgList, item.img_list)
                }
            }


        }
    }
}
