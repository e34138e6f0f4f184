/*
 * Serializable payload that describes a reward. It records the sender, the receiver and the
 * receiver's role, the sender avatar, the coin amount, whether the reward came from the gift
 * panel, and a version flag. All fields are plain ints and strings with matching getters and
 * setters. The fixed serialVersionUID keeps serialized instances readable for as long as it stays
 * unchanged.
 */
package com.velviria.feelsowarm.listen_component.bean;

import java.io.Serializable;

public class RewardNotify implements Serializable {

    /**
     * 1:旧版,非1:新版
     */
    private int isNewVersion;
    /**
     * 打赏对象身份 1 用户 2 助教
     */
    private int rewardReceiverRole;
    /**
     * 打赏用户
     */
    private String rewardSender;
    /**
     * 被打赏用户
     */
    private String rewardReceiver;
    /**
     * 用户头像
     */
    private String senderAvatar;
    /**
     * 打赏金币数
     */
    private int rewardCoin;
    /**
     * 是否 礼物面板 1 是，0，否
     */
    private int rewardType;

    public int getIsNewVersion() {
        return isNewVersion;
    }

    public void setIsNewVersion(int isNewVersion) {
        this.isNewVersion = isNewVersion;
    }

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

    /**
     * Java serialization checks this fixed id. Changing it makes previously serialized instances
     * fail to deserialize with an InvalidClassException.
     */
    private   static  final  long serialVersionUID = -4572374264396784293L;

}
