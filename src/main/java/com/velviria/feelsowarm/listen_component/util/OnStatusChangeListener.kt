/*
 * Callback that receives the previous and the new state after each mic state change.
 */
package com.velviria.feelsowarm.listen_component.util

/**
 * 麦位状态变更监听
 */
interface OnStatusChangeListener {
    fun onNewStatusChange(oldStatus:MicStatus, newStatus:MicStatus)
}
