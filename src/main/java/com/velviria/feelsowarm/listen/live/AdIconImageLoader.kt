/*
 * Lets the banner library load images through ImageLoadUtils, passing the path object through
 * unchanged.
 */
package com.velviria.feelsowarm.listen.live

import android.content.Context
import android.widget.ImageView
import com.velviria.feelsowarm.base.util.ImageLoadUtils
import com.youth.banner.loader.ImageLoader

class AdIconImageLoader : ImageLoader() {
  override fun displayImage(context: Context, path: Any, imageView: ImageView) {
    ImageLoadUtils.load(imageView, path)
  }
}
