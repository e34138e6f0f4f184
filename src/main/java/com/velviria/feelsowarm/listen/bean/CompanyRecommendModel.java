package com.velviria.feelsowarm.listen.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A recommended companion on the rooms page (company_recommend of /live/home): shown with avatar
 * and name, opening the companion's home page by user id.
 */
public class CompanyRecommendModel {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("avatar")
    private String avatar;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }
}
