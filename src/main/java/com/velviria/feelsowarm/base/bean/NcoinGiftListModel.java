/*
 * A distinct type over RewardGiftListModel that adds only its own serialVersionUID.
 */
package com.velviria.feelsowarm.base.bean;

import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;

public class NcoinGiftListModel extends RewardGiftListModel {
    private static final long serialVersionUID = 4168340881563294739L;
}
