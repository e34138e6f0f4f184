package com.velviria.feelsowarm.mine.model.video;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * One page of a user's videos.
 */
public class VideoData extends HttpBaseModel {

    @SerializedName("list")
    private List<Video> video;

    public List<Video> getVideo() {
        return video;
    }
}
