/*
 * Score, point list, house entries and text for one fortune area.
 */
package com.velviria.feelsowarm.base.core.bean.friend_weather

import java.io.Serializable

data class FortuneCause(
        val score: Int,
        val house_content_list: List<FortuneHouseContent>,
        val point_list: List<Int>,
        val ys_content: String
) : Serializable
