/*
 * Read-only ranking entry filled from JSON: each field maps a snake_case key, and the class
 * exposes getters only.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TalentRankData implements Serializable {
    private static final long serialVersionUID = 3300211762732896567L;
    @SerializedName("listened_num")
    private int listenedNum;
    /**
     * Counts are ints, so a missing key leaves them 0 rather than null.
     */
    @SerializedName("ncoin_num")
    private int ncoinNum;
    /**
     * Gson accepts either id or user_id for this field; if both keys appear, the one read last
     * wins.
     */
    @SerializedName(value = "id", alternate = "user_id")
    private String id;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("signature")
    private String signature;
    @SerializedName("praise_num")
    private int praiseNum; // 点赞数

    @SerializedName("publish_num")
    private int publishNum; // 发布主题数量


    public int getListenedNum() {
        return listenedNum;
    }

    public int getNcoinNum() {
        return ncoinNum;
    }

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
