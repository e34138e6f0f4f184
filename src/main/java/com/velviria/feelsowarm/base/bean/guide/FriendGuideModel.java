/*
 * Serializable profile decoded by Gson from age, avatar, gender, user_name, user_id and lobby_id
 * keys. It has the same person fields as AccompanyGuideModel but adds a numeric lobby_id and lacks
 * the skill, city, word, wf_id and price fields. Every setter returns this for chaining.
 */
package com.velviria.feelsowarm.base.bean.guide;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FriendGuideModel implements Serializable{
    private static final long serialVersionUID = -2741746554517371573L;

    @SerializedName("age")
    private String age;

    @SerializedName("avatar")
    private String avatar;

    /**
     * Primitive int, so an absent gender key reads as 0.
     */
    @SerializedName("gender")
    private int gender;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("user_id")
    private String userId;

    /**
     * Primitive int, so an absent lobby_id yields 0, which cannot be told apart from a lobby whose
     * id really is 0.
     */
    @SerializedName("lobby_id")
    private int lobbyId;

    public int getLobbyId() {
        return lobbyId;
    }

    public FriendGuideModel setLobbyId(int lobbyId) {
        this.lobbyId = lobbyId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public FriendGuideModel setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public FriendGuideModel setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public FriendGuideModel setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public FriendGuideModel setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public String getAge() {
        return age;
    }

    public FriendGuideModel setAge(String age) {
        this.age = age;
        return this;
    }

}
