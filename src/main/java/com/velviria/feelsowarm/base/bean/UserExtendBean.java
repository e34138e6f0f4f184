/*
 * Serializable holder for the greeting text read from the hello_text key; setHelloText returns
 * this so it can be chained.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserExtendBean implements Serializable {

    private static final long serialVersionUID = -402110945486618744L;

    // 问候语
    @SerializedName(value = "hello_text")
    private String helloText;

    public String getHelloText() {
        return helloText;
    }

    public UserExtendBean setHelloText(String helloText) {
        this.helloText = helloText;
        return this;
    }
}
