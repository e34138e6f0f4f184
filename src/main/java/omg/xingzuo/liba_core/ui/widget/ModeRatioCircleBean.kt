/*
 * Serializable record of one mode: title, score, two gradient colours and placement angle.
 */
package omg.xingzuo.liba_core.ui.widget

import java.io.Serializable

data class ModeRatioCircleBean(
    val mTitle: String,
    val mScore: Int,
    val mModeStartColor: Int,
    val mModeEndColor: Int,
    val mAngle: Int
):Serializable
