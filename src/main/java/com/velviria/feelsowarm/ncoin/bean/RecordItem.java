/*
 * One coin income or expense entry mapped from JSON: id, coin amount, description, creation time
 * and a prefix string, all read-only.
 */
package com.velviria.feelsowarm.ncoin.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * m币收支详情
 */
public class RecordItem implements Serializable {
    private static final long serialVersionUID = -796303672813241923L;

    @SerializedName("id")
    private int mId;
    @SerializedName(value="coin")
    private int coin;
    @SerializedName("intro")
    private String intro;
    /**
     * The created_at value stays a raw string; nothing here parses it, so its format is whatever
     * the response sends.
     */
    @SerializedName("created_at")
    private String time;
    @SerializedName("prefix")
    private String prefix;

    public int getCoin() {
        return coin;
    }

    public int getId() {
        return mId;
    }

    public String getIntro() {
        return intro;
    }

    public String getTime() {
        return time;
    }

    public String getPrefix() {
        return prefix;
    }
}
