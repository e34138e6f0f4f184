package omg.xingzuo.liba_core.ui.widget

import android.graphics.Bitmap

/**
 * One column of SuperWeatherView: day and time labels, the score (0..100) that places the point
 * on the line, its label, and the weather icon drawn above it (none when null).
 */
data class SuperWeatherData(
    val mDayText: String,
    val mTimeText: String,
    val mScore: Int,
    val mScoreText: String,
    val mWeatherBitmap: Bitmap?
)
