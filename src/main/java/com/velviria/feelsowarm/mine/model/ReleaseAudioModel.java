package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * The answer to a new audio post: the stored audio's id.
 */
public class ReleaseAudioModel extends HttpBaseModel {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
