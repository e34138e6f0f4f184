package com.velviria.feelsowarm.base.bean.DetailModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The tag attribute of an article: its text.
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
