/*
 * Response model exposing one integer, coin, which Gson reads from the "coin" key and which stays
 * 0 when absent.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

public class AwardModel extends HttpBaseModel {

    @SerializedName("coin")
    private int coin;

    public int getCoin() {
        return coin;
    }
}
