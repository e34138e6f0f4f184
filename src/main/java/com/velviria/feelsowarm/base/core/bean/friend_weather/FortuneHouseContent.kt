/*
 * One entry of a FortuneCause's house_content_list.
 */
package com.velviria.feelsowarm.base.core.bean.friend_weather

import java.io.Serializable

/**
 * Every property is non-null, including the day counts, the Double rate and the nested
 * FortuneHouseTips.
 */
data class FortuneHouseContent(
        val tips: FortuneHouseTips,
        val planet_icon: List<String>,
        val planets: String,
        val ys_surplus_day: Int,
        val ys_tag: String,
        val ys_title: String,
        val ys_content: String,
        val ys_total_day: Int,
        val ys_rate: Double
) : Serializable
