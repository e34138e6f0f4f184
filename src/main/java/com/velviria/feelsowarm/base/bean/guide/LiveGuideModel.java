/*
 * Serializable profile decoded by Gson from age, avatar, gender, user_name, user_id, live_id and
 * theme keys. It has the same person fields as FriendGuideModel, with a numeric live_id and a
 * theme string in place of lobby_id. Every setter returns this for chaining, and GuideDialogModel
 * repeats these same keys.
 */
package com.velviria.feelsowarm.base.bean.guide;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGuideModel implements Serializable{
    private static final long serialVersionUID = 2392685534126756442L;

    @SerializedName("age")
    private String age;

    @SerializedName("avatar")
    private String avatar;

    /**
     * Primitive int, so a missing gender key leaves 0.
     */
    @SerializedName("gender")
    private int gender;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("user_id")
    private String userId;

    /**
     * Primitive int, so an absent live_id reads as 0, the same as a real id of 0.
     */
    @SerializedName("live_id")
    private int liveId;

    /**
     * theme is read from the same key that MakeFriendsRoomData maps to its name field.
     */
    @SerializedName("theme")
    private String theme;

    public int getLiveId() {
        return liveId;
    }

    public LiveGuideModel setLiveId(int liveId) {
        this.liveId = liveId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public LiveGuideModel setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getTheme() {
        return theme;
    }

    public LiveGuideModel setTheme(String theme) {
        this.theme = theme;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public LiveGuideModel setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public LiveGuideModel setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public LiveGuideModel setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public String getAge() {
        return age;
    }

    public LiveGuideModel setAge(String age) {
        this.age = age;
        return this;
    }
}
