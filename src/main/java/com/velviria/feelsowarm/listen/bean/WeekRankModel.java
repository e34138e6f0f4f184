/*
 * Gson model for one rank entry, of which only the avatar field is read.
 */
package com.velviria.feelsowarm.listen.bean;

import com.google.gson.annotations.SerializedName;

public class WeekRankModel {
    @SerializedName("avatar")
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
