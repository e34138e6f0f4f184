/*
 * Wraps a single reward gift so it can travel as one Serializable object; the gift is kept by
 * reference, not copied.
 */
package com.velviria.feelsowarm.base.bean.dynamic;

import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;

import java.io.Serializable;

public class DynamicRewardNotifyModel implements Serializable {

    private RewardGiftListModel.GiftBean gift;

    public DynamicRewardNotifyModel(RewardGiftListModel.GiftBean gift){
        this.gift = gift;
    }

    public RewardGiftListModel.GiftBean getGift() {
        return gift;
    }

    public void setGift(RewardGiftListModel.GiftBean gift) {
        this.gift = gift;
    }
}
