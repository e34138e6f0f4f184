package com.velviria.feelsowarm.base.core.bean.reward

/**
 * 打赏的用户信息
 */
class RewardUserInfo(
    val userName: String?,
    val userId: String?,
    val avatar: String?,
    val isMaster: Boolean?
) {
    /** The name, as the reward dialog reads it. */
    val name: String? get() = userName

    /** Whether the receiver owns the room, as the reward dialog reads it. */
    val roomOwner: Boolean? get() = isMaster
}
