package com.velviria.feelsowarm.base.bean.DetailModel;

import com.google.gson.annotations.SerializedName;

/**
 * A companion recommended in the feed: who, birth decade and gender.
 */
public class AccompanyRecommendModel extends PublicItemBaseModel {

    private static final long serialVersionUID = 1L;

    /** birth decade, e.g. "90" */
    @SerializedName("age")
    private String age;
    @SerializedName("gender")
    private int gender;

    public String getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }
}
