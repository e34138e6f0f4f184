/*
 * Describes one gift reward animation: the gift name and icon url, the rewarding user, the time
 * each animation runs, the receivers by name and by user id, and the receiver currently being
 * animated. onceReceiverName holds the single receiver for the current step, and toString prints
 * only part of the state.
 */
package com.velviria.feelsowarm.listen_component.bean;

import com.google.gson.annotations.Expose;

import java.util.HashSet;
import java.util.List;

public class RewardPropMsgModel {
    private String giftName;            //打赏的礼物
    private String rewarder_name;       //打赏的人 -- 我
    private String rewarder_avatar;     //打赏的人 -- 我
    private long duration;              //每个礼物动画执行的时间
    private List<String> receiver_name; //被赠送的人
    /**
     * A set, so each user id is held once even if added twice; iteration order is not defined.
     */
    private HashSet<String> giftReceiver_userId;
    private String giftUrl;             //礼物图标数据
    @Expose
    private String onceReceiverName;    //轮询每次要动画的人

    public void setOnceReceiverName(String onceReceiverName) {
        this.onceReceiverName=onceReceiverName;
    }

    public String getOnceReceiverName() {
        return onceReceiverName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getRewarder_avatar() {
        return rewarder_avatar;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setRewarder_avatar(String rewarder_avatar) {
        this.rewarder_avatar = rewarder_avatar;
    }

    public String getRewarder_name() {
        return rewarder_name;
    }

    public void setRewarder_name(String rewarder_name) {
        this.rewarder_name = rewarder_name;
    }

    public List<String> getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(List<String> receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public HashSet<String> getGiftReceiver_userId() {
        return giftReceiver_userId;
    }

    public void setGiftReceiver_userId(HashSet<String> giftReceiver_userId) {
        this.giftReceiver_userId = giftReceiver_userId;
    }

    @Override
    public String toString() {
        // Leaves out the avatar, the gift url and both receiver collections.
        return "RewardPropMsgModel{" +
                "giftName='" + giftName + '\'' +
                ", rewarder_name='" + rewarder_name + '\'' +
                ", duration=" + duration +
                ", onceReceiverName='" + onceReceiverName + '\'' +
                '}';
    }
}
