/*
 * Base for mic states carrying a numeric type, an optional icon resource and an event label.
 */
package com.velviria.feelsowarm.listen_component.util

/**
 * 麦位状态
 */
abstract class MicStatus(private val type:Int = -1, val icon: Int? = null, val event:String? = null){

    override fun toString(): String {
        return "type $type event:$event"
    }
}
