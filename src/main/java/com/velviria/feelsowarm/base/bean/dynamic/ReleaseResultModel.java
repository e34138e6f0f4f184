/*
 * Holds the result of a publish request as Gson parses it: a numeric code, a message and a status
 * string, with setters returning this for chaining.
 */
package com.velviria.feelsowarm.base.bean.dynamic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 发布结果的Model
 */
public class ReleaseResultModel implements Serializable {

    private static final long serialVersionUID = 3591774363904010484L;

    /**
     * 状态值
     */
    @SerializedName("code")
    private int code;

    /**
     * alternate lets Gson fill msg from either msg or message; if both keys appear, the last one
     * read wins.
     */
    @SerializedName(value = "msg", alternate = "message")
    private String msg;

    @SerializedName(value = "status")
    private String status;

    public int getCode() {
        return code;
    }

    public ReleaseResultModel setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public ReleaseResultModel setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public ReleaseResultModel setStatus(String status) {
        this.status = status;
        return this;
    }
}
