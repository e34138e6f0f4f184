/*
 * Merges, in one Gson-decoded object that extends HttpBaseModel, all the fields of
 * AccompanyGuideModel, FriendGuideModel and LiveGuideModel, plus an id and the show_type key.
 * GuideDialogResponse carries one of these under its data key. Which of the merged fields a
 * payload actually fills depends on what the server sends; the ones it omits stay null for objects
 * and 0 for ints. Every setter returns this, so calls can be chained.
 */
package com.velviria.feelsowarm.base.bean.guide;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class GuideDialogModel extends HttpBaseModel {

    private static final long serialVersionUID = -2816822014655387842L;
    /**
     * Package-private and separate from userId; it is read from the id key, while userId comes
     * from user_id.
     */
    @SerializedName("id")
    String id;

    @SerializedName("age")
    private String age;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("gender")
    private int gender;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("user_id")
    private String userId;

    /**
     * lobbyId and liveId below are both primitive ints, so when a payload carries only one of them
     * the other reads as 0; a 0 here therefore means either absent or a real id of 0.
     */
    @SerializedName("lobby_id")
    private int lobbyId;

    /**
     * Same teacher_classify mapping as in AccompanyGuideModel; null when the key is missing.
     */
    @SerializedName("teacher_classify")
    List<GuideSkillModel> skillModel;

    @SerializedName("word")
    String word;

    @SerializedName("city")
    String city;

    @SerializedName("wf_id")
    String wfId;

    String price;

    @SerializedName("live_id")
    private int liveId;

    @SerializedName("theme")
    private String theme;

    /**
     * The JSON key show_type lands in a field named type, and getType and setType use that name,
     * so searching the code for show_type will not find these accessors.
     */
    @SerializedName("show_type")
    String type;

    public String getType() {
        return type;
    }

    public GuideDialogModel setType(String type) {
        this.type = type;
        return this;
    }

    public String getId() {
        return id;
    }

    public GuideDialogModel setId(String id) {
        this.id = id;
        return this;
    }

    public int getLobbyId() {
        return lobbyId;
    }

    public GuideDialogModel setLobbyId(int lobbyId) {
        this.lobbyId = lobbyId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public GuideDialogModel setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public GuideDialogModel setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public GuideDialogModel setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public GuideDialogModel setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public String getAge() {
        return age;
    }

    public GuideDialogModel setAge(String age) {
        this.age = age;
        return this;
    }

    public List<GuideSkillModel> getSkillModel() {
        return skillModel;
    }

    public GuideDialogModel setSkillModel(List<GuideSkillModel> skillModel) {
        this.skillModel = skillModel;
        return this;
    }

    public String getWord() {
        return word;
    }

    public GuideDialogModel setWord(String word) {
        this.word = word;
        return this;
    }

    public String getCity() {
        return city;
    }

    public GuideDialogModel setCity(String city) {
        this.city = city;
        return this;
    }

    public String getWfId() {
        return wfId;
    }

    public GuideDialogModel setWfId(String wfId) {
        this.wfId = wfId;
        return this;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Unlike AccompanyGuideModel.setPrice, this one returns this and can be chained.
     */
    public GuideDialogModel setPrice(String price) {
        this.price = price;
        return this;
    }

    public int getLiveId() {
        return liveId;
    }

    public GuideDialogModel setLiveId(int liveId) {
        this.liveId = liveId;
        return this;
    }

    public String getTheme() {
        return theme;
    }

    public GuideDialogModel setTheme(String theme) {
        this.theme = theme;
        return this;
    }

}
