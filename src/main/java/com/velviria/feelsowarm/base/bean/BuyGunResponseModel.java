/*
 * Response for a purchase request. `data` carries the created record's `log_id` and the granted
 * `duration`. Both setters return their own instance so fields can be chained when building one by
 * hand.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;

public class BuyGunResponseModel extends HttpBaseModel {

    private static final long serialVersionUID = -3034389657910690270L;

    @SerializedName("data")
    private BuyGunResponseData data;

    public BuyGunResponseData getData() {
        return data;
    }

    public BuyGunResponseModel setData(BuyGunResponseData data) {
        this.data = data;
        return this;
    }

    /**
     * Non-static inner class, so a hand-built instance needs an enclosing `BuyGunResponseModel`.
     * Its `int` fields default to 0 when the JSON omits them.
     */
    public class BuyGunResponseData implements Serializable{

        private static final long serialVersionUID = -3575292540057570486L;

        @SerializedName("log_id")
        private int logId;

        @SerializedName("duration")
        private int duration;

        public int getLogId() {
            return logId;
        }

        public BuyGunResponseData setLogId(int logId) {
            this.logId = logId;
            return this;
        }

        public int getDuration() {
            return duration;
        }

        public BuyGunResponseData setDuration(int duration) {
            this.duration = duration;
            return this;
        }
    }

}
