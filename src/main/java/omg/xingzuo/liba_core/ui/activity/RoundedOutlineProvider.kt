package omg.xingzuo.liba_core.ui.activity

import android.annotation.TargetApi
import android.graphics.Outline
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import omg.xingzuo.liba_core.util.DensityUtils

/**
 * Clips a poster view to its bounds with round corners (API 21 and up, with clipToOutline).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class RoundedOutlineProvider(private val radius: Float = DensityUtils.dpToPx(10f).toFloat()) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
