/*
 * Counters for a recommendation; listened_num times join_base gives its participant count.
 */
package com.velviria.feelsowarm.listen.bean

data class LiveRecommendExt(var max_online_num: Int, var listened_num: Int, var online_base: Int, var join_base: Int)
