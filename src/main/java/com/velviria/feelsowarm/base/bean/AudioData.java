package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * A page of the user's audios (drafts).
 */
public class AudioData extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("list")
    private List<Audio> audios;

    public List<Audio> getAudios() {
        return audios;
    }
}
