package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * The answer to a new video post: the stored video's id.
 */
public class ReleaseVideoModel extends HttpBaseModel {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
