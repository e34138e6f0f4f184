/*
 * Concrete picture grid that requests each image through a URL resized to 500 and shows it with a
 * rounding value of 5. For a single picture it loads the bitmap and sizes the cell from the
 * bitmap's aspect ratio inside the load callback. A tap opens the discover service's image detail
 * screen from the current activity.
 */
package com.velviria.feelsowarm.discover.ui

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.SparseArray
import android.widget.ImageView

import com.velviria.feelsowarm.base.callback.BaseCallBack
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.velviria.feelsowarm.base.util.ImageUrlUtils
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.service.discover.DiscoverService

import oms.mmc.util.DensityUtils

class DynamicNineGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DynamicNineGridLayout(context, attrs, defStyleAttr) {

    /**
     * Always returns false, so rebuildLayout adds the single view straight away and its size is
     * set in the load callback.
     */
    override fun loadImageAndSize(imageView: ImageView, url: String, size: Int): Boolean {
        val imageSize = 500
        ImageLoadUtils.loadBitmap(
                context,
                ImageUrlUtils.resizeImageUrl(url, imageSize),
                true,
                object : BaseCallBack<Bitmap> {
                    override fun call(value: Bitmap?) {
                        val bitmap = value
                        val bmpHeight = bitmap?.height
                        val bmpWidth = bitmap?.width
                        var imageWidth = 0
                        var imageHeight = 0
                        // A null bitmap leaves the cell with the cell-size params set by
                        // rebuildLayout.
                        if (bitmap == null) {
                            return
                        } else {
                            // Base B is 171 dp in pixels. Portraits, including those taller than
                            // three times the width, get B / 5 * 4 by B; landscape gets B by B * 2
                            // / 3; a square, or a height exactly three times the width, gets B by
                            // B. At density 3, B = 513, so a 1080 x 1920 bitmap becomes 408 x 513.
                            if (bmpHeight!! > bmpWidth!! * 3) {
                                imageWidth =
                                    DensityUtils.dipToPx(context, 171f) / 5 * 4
                                imageHeight = DensityUtils.dipToPx(context, 171f)
                            } else if (bmpHeight < bmpWidth * 3 && bmpHeight > bmpWidth) {
                                imageWidth =
                                    DensityUtils.dipToPx(context, 171f) / 5 * 4
                                imageHeight = DensityUtils.dipToPx(context, 171f)
                            } else {
                                if (bmpHeight < bmpWidth) {
                                    imageWidth = DensityUtils.dipToPx(context, 171f)
                                    imageHeight =
                                        DensityUtils.dipToPx(context, 171f) * 2 / 3
                                } else {
                                    imageWidth = DensityUtils.dipToPx(context, 171f)
                                    imageHeight = DensityUtils.dipToPx(context, 171f)
                                }
                            }
                            setImageSize(imageView, imageWidth, imageHeight)
                            ImageLoadUtils.loadRounded(imageView, bitmap, 5)
                        }
                    }
                })

        return false
    }

    override fun loadImage(imageView: ImageView, url: String) {
        val imageSize = 500
        val imageUrl = ImageUrlUtils.resizeImageUrl(url, imageSize)
        ImageLoadUtils.loadRounded(imageView, imageUrl, 5)
    }

    // 跳转大图
    override fun onImageClick(
        dynamicId: String?,
        i: Int,
        url: String,
        iv: ImageView,
        pictureUrls: List<String>,
        children: SparseArray<ImageView>
    ) {
        // A null post id is sent as an empty string, and the tapped view is looked up by position
        // in the shared map.
        ServiceRouter.getService(DiscoverService::class.java).gotoDynamicDetailImage(
                BaseApplication.getApplication().currentActivity, dynamicId ?: "", children[i],
                children, pictureUrls
        )
    }

    companion object {
    }

    /**
     * Built fresh from the current children in child order; each child is cast to ImageView, which
     * holds for the cells this grid adds.
     */
    val childView: SparseArray<ImageView> get() {
        val array = SparseArray<ImageView>()
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val view = getChildAt(i)
                array.put(i, view as ImageView)
            }
        }
        return array
    }
}
