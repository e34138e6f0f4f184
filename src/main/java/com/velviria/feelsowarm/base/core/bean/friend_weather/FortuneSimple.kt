/*
 * Immutable, Java-serializable record of fortune fields, where equals, hashCode and copy are
 * generated from every constructor value.
 */
package com.velviria.feelsowarm.base.core.bean.friend_weather

import java.io.Serializable

/**
 * Only tips may be null, so an empty list, not null, marks missing food or planet_icon entries.
 */
data class FortuneSimple(
    val ch_title: String,
    val constellation: String,
    val color: String,
    val color2: String,
    val color2_value: String,
    val color_value: String,
    val en_title: String,
    val tips: FortuneHouseTips?,
    val food: List<String>,
    val planet_icon: List<String>,
    val planets: String,
    val ys_content: String,
    val ys_surplus_day: Int,
    val ys_tag: String,
    val ys_tag_value: String,
    val ys_title: String,
    val ys_total_day: Int,
    val ys_rate: Double,
    val score: Int,
) : Serializable
