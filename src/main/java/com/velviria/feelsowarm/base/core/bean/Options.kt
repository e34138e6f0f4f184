/*
 * Sign-in reward counts and gift details; every property is non-null, unlike its holder's.
 */
package com.velviria.feelsowarm.base.core.bean

import java.io.Serializable

class Options(
        var award_warm: Int,
        var continuous_day: Int,
        var remain_day: Int,

        var is_award_gift: Int,//是否颁发礼物   	1是 0否

        var gift_url: String,
        var gift_name: String
) : Serializable
