/*
 * Adapter list entry that reports a fixed view type, 5 unless another is given.
 */
package com.velviria.feelsowarm.base.core.bean.friend_weather

import com.chad.library.adapter.base.entity.MultiItemEntity

class FriendWeatherItem(private val type: Int = 5) : MultiItemEntity {
    override fun getItemType(): Int = type
}
