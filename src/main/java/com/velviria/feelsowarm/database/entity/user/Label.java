/*
 * Holds a user's status parsed from JSON: live room id, warm value, wealth grade as a string,
 * level and two accompany flags. isLive derives a boolean from the live id. UserInfo.isCompany
 * reads the is_accompany flag through getIsAccompany.
 */
package com.velviria.feelsowarm.database.entity.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述:用户状态
 */
public class Label implements Serializable, Cloneable {

    @SerializedName("live_id")
    private int liveId;
    @SerializedName("warm")
    private int warm;
    @SerializedName("wealth_grade")
    private String wealthGrade;
    @SerializedName("level")
    private int level;
    @SerializedName("accompany_check")
    private int accompany_check;

    public String getWealthGrade() {
        return wealthGrade;
    }

    public void setWealthGrade(String wealthGrade) {
        this.wealthGrade = wealthGrade;
    }

    /**
     * Parsed like the other fields even though it is declared after the wealth grade accessors.
     * UserInfo.isCompany treats only the value 1 as set.
     */
    @SerializedName("is_accompany")
    private int isAccompany;

    public int getLiveId() {
        return liveId;
    }

    public int getAccompany_check() {
        return accompany_check;
    }

    public void setAccompany_check(int accompany_check) {
        this.accompany_check = accompany_check;
    }

    public int getWarm() {
        return warm;
    }

    public int getLevel() {
        return level;
    }

    public int getIsAccompany() {
        return isAccompany;
    }

    public void setIsAccompany(int isAccompany) {
        this.isAccompany = isAccompany;
    }

    /**
     * Any positive live id means live. A live id of 0 or less gives false, and so does the default
     * when live_id is absent.
     */
    public boolean isLive() {
        return liveId > 0;
    }

    /**
     * Shallow Object.clone copy. The fields are ints and a String, so the copy shares no mutable
     * state.
     */
    @Override
    public Label clone() {
        Label label = null;
        try {
            label = (Label) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return label;
    }
}
