/*
 * Serializable holder for one videoId string, with a getter, a setter and a toString that prints
 * it.
 */
package com.velviria.feelsowarm.mine.model;

import java.io.Serializable;

public class AddVideoModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 5075191188765504895L;

    private String videoId;

    @Override
    public String toString() {
        return "AddVideoModel{" +
                "videoId='" + videoId + '\'' +
                '}';
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
