/*
 * Holds one entry of a talent ranking as parsed by Gson: who the user is (id, name, avatar,
 * signature) and two counters, praise received and items published. Gson fills the private fields
 * by the snake_case JSON keys in @SerializedName, and the class exposes them read-only.
 */
package com.velviria.feelsowarm.discover.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TalentRankData implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible while the field set stays the
     * same.
     */
    private static final long serialVersionUID = 3300211762732896567L;

    @SerializedName("id")
    private String id;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("signature")
    private String signature;

    @SerializedName("praise_num")
    private int praiseNum;

    @SerializedName("publish_num")
    private int publishNum;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public int getPublishNum() {
        return publishNum;
    }
}
