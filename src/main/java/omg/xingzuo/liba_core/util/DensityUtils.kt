/*
 * Converts dp to whole pixels using the application's display density, rounding to the nearest
 * pixel.
 */
package omg.xingzuo.liba_core.util

import com.velviria.feelsowarm.base.core.BaseApplication

object DensityUtils {

    fun dpToPx(dp: Float): Int {
        val scale = BaseApplication.getApplication().resources.displayMetrics.density
        // Adding 0.5 before truncating rounds the result: 10dp at density 2.75 is 27.5, giving 28.
        return (dp * scale + 0.5f).toInt()
    }

}
