package com.velviria.feelsowarm.listen_component.util

/**
 * 空闲状态
 */
class IdleState:MicStatus(3)
