/*
 * Plain model for one live-room list item, filled by hand through chainable setters (except mic id
 * and compere tag). `getUserName`, `getAvatar` and `getImageUrl` turn null or empty into "". The
 * type and channel strings are tested for "live" and "pay" to drive display choices.
 */
package com.velviria.feelsowarm.base.bean;

import android.text.TextUtils;

/**
 * 直播间fragment item model
 */
public class LiveItemModel {

    private int id;
    private String userId;
    private String userName;
    private String avatar;
    private String imageUrl;
    //直播类型live:直播 radio:广播 mortal:普通场
    private String type;
    private int personNum;
    //频道类型pay:付费频道 vip:包月频道 default:普通频道 gather:众聊
    private String channel;
    private String theme;
    //新加标签
    private String compereTag;
    /**
     * 0 means a regular user, 1–6 the mic seat number. Nothing here enforces that range.
     */
    private int micId; //0:普通用户，1-6数字：表示麦序


    public int getMicId() {
        return micId;
    }

    public void setMicId(int micId) {
        this.micId = micId;
    }

    /**
     * Exact match on "live". "radio", "mortal" or null all give false.
     */
    public boolean isTypeLive() {
        return "live".equals(getType());
    }
    public int getId() {
        return id;
    }

    public LiveItemModel setId(int id) {
        this.id = id;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public LiveItemModel setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserName() {
        // Null-safe for display. Both null and "" come back as "", so callers can bind the value
        // directly.
        return TextUtils.isEmpty(userName)?"":userName;
    }

    public LiveItemModel setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getAvatar() {
        return TextUtils.isEmpty(avatar)?"":avatar;
    }

    public LiveItemModel setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getImageUrl() {
        return TextUtils.isEmpty(imageUrl)?"":imageUrl;
    }

    public LiveItemModel setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Returned raw, so it may be null, unlike the name, avatar and image getters.
     */
    public String getType() {
        return type;
    }

    public LiveItemModel setType(String type) {
        this.type = type;
        return this;
    }

    public int getPersonNum() {
        return personNum;
    }

    public LiveItemModel setPersonNum(int personNum) {
        this.personNum = personNum;
        return this;
    }

    /**
     * Returned raw and possibly null. Use `isPay` for the pay check instead of comparing this
     * value yourself.
     */
    public String getChannel() {
        return channel;
    }

    public LiveItemModel setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getTheme() {
        return theme;
    }

    public LiveItemModel setTheme(String theme) {
        this.theme = theme;
        return this;
    }

    /**
     * True only for the exact string "pay". "vip", "default", "gather" and null are all non-pay.
     */
    public boolean isPay() {
        return "pay".equals(getChannel());
    }

    public void setCompereTag(String compereTag) {
        this.compereTag = compereTag;
    }

    public String getCompereTag() {
        return compereTag;
    }
}
