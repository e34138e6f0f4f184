package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * Answer of a file upload: the address the file can be read at.
 */
public class AvatarModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "AvatarModel{url='" + url + "'}";
    }
}
