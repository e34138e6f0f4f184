/*
 * Immutable, Java-serializable pair of text fields with field-based equality.
 */
package com.velviria.feelsowarm.base.core.bean.friend_weather

import java.io.Serializable

data class FortuneHouseXy(
    val desc: String,
    val title: String,
) : Serializable
