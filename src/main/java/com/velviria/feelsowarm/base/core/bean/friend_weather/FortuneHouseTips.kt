/*
 * Groups three optional FortuneHouseXy values, and any may be null.
 */
package com.velviria.feelsowarm.base.core.bean.friend_weather

import java.io.Serializable

data class FortuneHouseTips(
        val bm: FortuneHouseXy?,
        val xy: FortuneHouseXy?,
        val xw: FortuneHouseXy?
) : Serializable
