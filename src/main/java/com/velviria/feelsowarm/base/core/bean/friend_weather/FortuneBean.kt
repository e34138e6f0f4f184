package com.velviria.feelsowarm.base.core.bean.friend_weather

import java.io.Serializable

/**
 * 运程概况
 */
data class FortuneBean(
        val cause: FortuneCause?,
        val love: FortuneCause?,
        val phase: FortuneCause?,
        val simple: FortuneSimple?,
        val weather: List<FortuneWeather>?
) : Serializable
