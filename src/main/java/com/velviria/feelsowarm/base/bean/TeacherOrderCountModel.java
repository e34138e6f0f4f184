package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * How many companion orders wait for the companion (shown as a badge).
 */
public class TeacherOrderCountModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
