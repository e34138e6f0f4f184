/*
 * Serializable holder for one reward notice: sender name and avatar, receiver name and role, coin
 * amount and banner type. RewardDialog.sendReward fills it and either posts it on EventBus or
 * turns it into JSON with Gson for a live room message; RewardLayout reads the type and role to
 * choose and fill a banner.
 */
package com.velviria.feelsowarm.listen.reward;

import java.io.Serializable;

public class RewardNotify implements Serializable{
    private String rewardSender;//送礼物
    private String rewardReceiver;//收礼物名字
    private String senderAvatar;
    /**
     * Coin amount of the chosen option, shown as plain text on every banner type.
     */
    private int rewardCoin;

    /**
     * Fixed so Java serialization keeps matching instances of this class across compatible class
     * changes.
     */
    private static final long serialVersionUID = -4572374264396784293L;
    /**
     * 接收者角色  1:主播
     */
    private int rewardReceiverRole;
    /**
     * 1小礼物，2中礼物，3大礼物
     */
    private int rewardType;

    public int getRewardReceiverRole() {
        return rewardReceiverRole;
    }

    public void setRewardReceiverRole(int rewardReceiverRole) {
        this.rewardReceiverRole = rewardReceiverRole;
    }

    public String getRewardSender() {
        return rewardSender;
    }

    public void setRewardSender(String rewardSender) {
        this.rewardSender = rewardSender;
    }

    public String getRewardReceiver() {
        return rewardReceiver;
    }

    public void setRewardReceiver(String rewardReceiver) {
        this.rewardReceiver = rewardReceiver;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public int getRewardCoin() {
        return rewardCoin;
    }

    public void setRewardCoin(int rewardCoin) {
        this.rewardCoin = rewardCoin;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }
}
