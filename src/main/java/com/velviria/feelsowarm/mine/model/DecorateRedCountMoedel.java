/*
 * Serializable wrapper for one has_send string, mapped to hasSend, with a getter and a setter.
 */
package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DecorateRedCountMoedel implements Serializable {

    @SerializedName("has_send")
    private String hasSend;

    public String getHasSend() {
        return hasSend;
    }

    public void setHasSend(String hasSend) {
        this.hasSend = hasSend;
    }
}
