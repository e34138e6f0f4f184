package com.velviria.feelsowarm.base.core.bean.reward

/**
 * 打赏的用户信息
 */
class RewardUserInfo(
    val userName: String?,
    val userId: String?,
    val avatar: String?,
    val isMaster: Boolean?
)
