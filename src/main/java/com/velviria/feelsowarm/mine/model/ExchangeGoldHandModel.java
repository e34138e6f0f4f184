/*
 * Response model holding remain_time as seconds, exposed raw or converted to whole minutes.
 */
package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.concurrent.TimeUnit;

public class ExchangeGoldHandModel extends HttpBaseModel {
    @SerializedName("remain_time")
    private long time;

    /**
     * The conversion truncates: 119 seconds gives 1 minute, and 59 seconds gives 0.
     */
    public long getTimeInMin() {
        return TimeUnit.SECONDS.toMinutes(time);
    }

    public long getTimeInSec() {
        return time;
    }
}
