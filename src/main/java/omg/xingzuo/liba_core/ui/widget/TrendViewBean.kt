package omg.xingzuo.liba_core.ui.widget

import android.graphics.PointF

import java.io.Serializable

/**
 * One trend point: label, score, selection flag and its drawn position.
 */
data class TrendViewBean(
    val xContent: String,
    val score: Float,
    var isCheck: Boolean = false,
    var pointF: PointF = PointF()
) : Serializable
