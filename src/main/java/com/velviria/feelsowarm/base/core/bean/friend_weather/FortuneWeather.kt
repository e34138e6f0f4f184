/*
 * Immutable, Java-serializable record with only non-null fields, where equality compares every
 * field, including planet_icon list contents.
 */
package com.velviria.feelsowarm.base.core.bean.friend_weather

import java.io.Serializable

data class FortuneWeather(
        val planet_icon: List<String>,
        val planets: String,
        val surplus_day_rate: String,
        val ys_surplus_day: Int,
        val ys_content: String,
        val ys_tag: String,
        val ys_title: String,
        val ys_rate: Double,
        val ys_total_day: Int,
) : Serializable
