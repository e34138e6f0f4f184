package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * Version of the gift list; a new version means the cached list is stale.
 */
public class GiftVersionModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("version")
    private String version;

    public String getVersion() {
        return version;
    }
}
