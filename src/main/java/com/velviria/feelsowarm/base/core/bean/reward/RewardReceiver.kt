package com.velviria.feelsowarm.base.core.bean.reward

/**
 * Who receives a reward (RewardUserInfo), under the name the reward dialog uses.
 */
typealias RewardReceiver = RewardUserInfo
