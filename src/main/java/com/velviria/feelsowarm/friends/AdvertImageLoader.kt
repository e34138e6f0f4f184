/*
 * Adapts the banner library's ImageLoader to the app's ImageLoadUtils, passing each banner item's
 * path and target ImageView straight through.
 */
package com.velviria.feelsowarm.friends

import android.content.Context
import android.widget.ImageView
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.youth.banner.loader.ImageLoader

class AdvertImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        ImageLoadUtils.load(imageView, path)
    }
}
