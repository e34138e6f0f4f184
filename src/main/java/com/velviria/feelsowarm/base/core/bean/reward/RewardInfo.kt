package com.velviria.feelsowarm.base.core.bean.reward

/**
 * What a reward goes to (RewardSendParams), under the name the reward dialog uses.
 */
typealias RewardInfo = RewardSendParams
