/*
 * Holds one person profile decoded by Gson from keys such as user_name, user_id, wf_id, city, word
 * and teacher_classify, and implements Serializable so the whole object can be written and read
 * back by Java serialization. Every setter except setPrice returns this, so calls can be chained.
 * Fields are package-private, so classes in the same package can read or write them directly
 * without the accessors.
 */
package com.velviria.feelsowarm.base.bean.guide;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccompanyGuideModel implements Serializable{
    /**
     * The fixed id lets instances that were serialized earlier still deserialize after compatible
     * edits to the class; changing it makes those stored instances fail to load.
     */
    private static final long serialVersionUID = 2555928592930351331L;

    @SerializedName("age")
    String age;

    String price;

    @SerializedName("avatar")
    String avatar;

    /**
     * A primitive int, so a missing gender key leaves it 0, the same as an explicit 0.
     */
    @SerializedName("gender")
    int gender;

    @SerializedName("user_name")
    String userName;

    @SerializedName("user_id")
    String userId;

    @SerializedName("word")
    String word;

    @SerializedName("city")
    String city;

    @SerializedName("wf_id")
    String wfId;

    /**
     * The teacher_classify array becomes a list of GuideSkillModel; it stays null when the key is
     * absent, so callers iterating it need a null check.
     */
    @SerializedName("teacher_classify")
    List<GuideSkillModel> skillModel;



    public String getPrice() {
        return price;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a setter chain.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getUserId() {
        return userId;
    }

    public AccompanyGuideModel setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getAge() {
        return age;
    }

    public AccompanyGuideModel setAge(String age) {
        this.age = age;
        return this;
    }

    public List<GuideSkillModel> getSkillModel() {
        return skillModel;
    }

    public AccompanyGuideModel setSkillModel(List<GuideSkillModel> skillModel) {
        this.skillModel = skillModel;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public AccompanyGuideModel setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public AccompanyGuideModel setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public AccompanyGuideModel setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public String getWord() {
        return word;
    }

    public AccompanyGuideModel setWord(String word) {
        this.word = word;
        return this;
    }

    public String getCity() {
        return city;
    }

    public AccompanyGuideModel setCity(String city) {
        this.city = city;
        return this;
    }

    public String getWfId() {
        return wfId;
    }

    public AccompanyGuideModel setWfId(String wfId) {
        this.wfId = wfId;
        return this;
    }
}
