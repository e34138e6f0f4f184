/*
 * Tracks which of four mic states the user is in and tells one registered listener about each real
 * change. Every switch method passes a fixed state instance to changeStatus. The query methods
 * compare currentState with those fields, and since MicStatus defines no equals these are identity
 * checks.
 */
package com.velviria.feelsowarm.listen_component.util

/**
 * 职责：管理倾听身份的 开、闭、排、空 四种状态
 */
class ListenMicController {

    private var listener: OnStatusChangeListener? = null

    private val openMicState:MicStatus = OpenMicState()
    private val muteState:MicStatus = MuteState()
    private val idleState:MicStatus = IdleState()
    private val queueState:MicStatus = QueueState()

    /**
     * Starts in the queue state, so isQueued() is true before any switch call.
     */
    private var currentState:MicStatus = queueState

    /**
     * 切换到开麦状态
     */
    fun switchToOpenMic(){
        changeStatus(openMicState)
    }

    /**
     * 切换到排麦状态
     */
    fun switchToQueue(){
        changeStatus(queueState)
    }

    /**
     * 切换到关麦状态
     */
    fun switchToMute(){
        changeStatus(muteState)
    }

    /**
     * 恢复开麦状态
     */
    fun resumeOpenMic() {
        changeStatus(openMicState)
    }

    /**
     * 切换到空闲状态
     */
    fun switchToIdle(){
        changeStatus(idleState)
    }

    /**
     * 在麦上，包括开麦和关麦
     */
    fun isOnMic() = currentState == openMicState || currentState == muteState

    /**
     * 是否在开麦
     */
    fun isOpenMic() = currentState == openMicState

    /**
     * 是否在关麦
     */
    fun isMuted() = currentState == muteState

    /**
     * 是否空闲
     */
    fun isIdle() = currentState == idleState

    /**
     * 是否排麦
     */
    fun isQueued() = currentState == queueState

    /**
     * 状态变更监听器
     */
    fun registerOnStatusChangeListener(listener: OnStatusChangeListener?){
        // Replaces any earlier listener; null stops notifications.
        this.listener = listener
    }

    /**
     * 更新状态
     */
    private fun changeStatus(status: MicStatus) {
        // Switching to the current state does nothing and fires no callback.
        if (currentState != status) {
            val oldStatus = currentState
            currentState = status
            listener?.onNewStatusChange(oldStatus, status)
        }
    }
}
