/*
 * Holds the possibly null list of live models recommended after a live session ends.
 */
package com.velviria.feelsowarm.listen.bean

import com.velviria.feelsowarm.base.bean.LiveModel

data class LiveEndRecommendModel(var list: List<LiveModel>?)
