/*
 * Payload, read from JSON, announcing that a live room's guard level changed to `new_grade`. It is
 * read-only outside deserialization.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuardUpGradeActionModel implements Serializable{

    @SerializedName("live_id")
    private int liveId;
    @SerializedName("new_grade")
    private int newGrade;

    public int getNewGrade() {
        return newGrade;
    }

    public int getLiveId() {
        return liveId;
    }
}
