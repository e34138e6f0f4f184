/*
 * Maps a two-field JSON reply onto code and isLimit, keeping both as raw integers; callers read
 * their meaning from the values listed above.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * {
 * "code": 1,      // 0不可以送，1可以送
 * "is_limit": 1   // 0被限制，1没有被限制，2被禁言
 * }
 */
public class SayHelloModel implements Serializable {
    private static final long serialVersionUID = 6918451494187465059L;

    @SerializedName("code")
    private int code;
    @SerializedName("is_limit")
    private int isLimit;

    public int getCode() {
        return code;
    }

    /**
     * Setters return this so both fields can be set in one chained call.
     */
    public SayHelloModel setCode(int code) {
        this.code = code;
        return this;
    }

    public int getIsLimit() {
        return isLimit;
    }

    public SayHelloModel setIsLimit(int isLimit) {
        this.isLimit = isLimit;
        return this;
    }
}
