/*
 * HTTP response model carrying an uploaded audio's url and res_id, filled through the
 * SerializedName keys; toString prints both values.
 */
package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

public class AddAudioModel extends HttpBaseModel {
    private static final long serialVersionUID = 2889122785882269262L;

    /**
     * The annotations fix the JSON keys, so the Java fields can be renamed without changing what
     * is parsed.
     */
    @SerializedName("url")
    private String url;

    @SerializedName("res_id")
    private String res_id;

    @Override
    public String toString() {
        return "AddAudioModel{" +
                "url='" + url + '\'' +
                ", res_id='" + res_id + '\'' +
                '}';
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRes_id() {
        return res_id;
    }

    public void setRes_id(String res_id) {
        this.res_id = res_id;
    }
}
