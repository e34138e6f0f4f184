/*
 * Empty subclass that reuses RewardSendParams unchanged under this type name.
 */
package com.velviria.feelsowarm.base.bean;

import com.velviria.feelsowarm.base.core.bean.reward.RewardSendParams;

public class RewardInfoModel extends RewardSendParams {
}
