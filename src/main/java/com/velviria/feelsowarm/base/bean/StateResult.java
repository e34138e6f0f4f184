package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of a state change or state query (follow, collect, praise, privacy ...):
 * {"code": 2xx, "msg": "...", "status": 1 | 0}. status 1 means the state is on (followed,
 * collected ...), 0 off. A request that got no answer is given code -1 (isNetError).
 */
public class StateResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int CODE_NET_ERROR = -1;

    @SerializedName("code")
    private int code;

    @SerializedName(value = "msg", alternate = {"message"})
    private String msg;

    @SerializedName("status")
    private int status = -1;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public boolean isNetError() {
        return code == CODE_NET_ERROR;
    }

    public boolean isStateActive() {
        return isSuccess() && status == 1;
    }

    public boolean isNotActive() {
        return isSuccess() && status == 0;
    }

    /**
     * The text to show the user about this answer: the server's message.
     */
    public String getToast() {
        return msg;
    }
}
