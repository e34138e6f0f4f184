package com.velviria.feelsowarm.base.core.bean.reward

import android.view.View
import android.view.ViewGroup

/**
 * 飞行动画
 */
class FlyAnimationParams(
    /**
     * 开始view
     */
    val startView: View?,

    /**
     * 飞行index
     */
    val endViewIndex: List<Int>?,

    /**
     * 识别id
     */
    val propsWfId: List<String>,

    /**
     * 飞行图片地址
     */
    val url: String,

    /**
     * 结束view列表
     */
    val endListView: List<View>?,

    /**
     * 父布局
     */
    val rootView: ViewGroup?
)
