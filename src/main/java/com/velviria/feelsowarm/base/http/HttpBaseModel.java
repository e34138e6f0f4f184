package com.velviria.feelsowarm.base.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base of every API model. The server answers {"code": 2xx, "msg": "...", "status": n, ...} with
 * the model's own fields beside these; an error answer (HTTP status not 2xx) is parsed into the
 * same model and flagged with requestError.
 */
public class HttpBaseModel implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @SerializedName("code")
    private int code;

    @SerializedName(value = "msg", alternate = {"message"})
    private String msg;

    /**
     * State of the thing asked about, 1 for yes / done (followed, praised, accepted ...).
     */
    @SerializedName("status")
    private int status;

    private transient boolean requestError;

    private transient boolean fromCache;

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

    public boolean isStatusSuccess() {
        return status == 1;
    }

    public boolean isRequestError() {
        return requestError;
    }

    public void setRequestError(boolean requestError) {
        this.requestError = requestError;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    /**
     * The text to show the user about this answer: the server's message.
     */
    public String getToast() {
        return msg;
    }
}
