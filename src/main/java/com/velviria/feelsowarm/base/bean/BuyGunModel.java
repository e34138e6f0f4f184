/*
 * Response wrapper that adds a Gson-mapped `data` object holding a `GunModel` (remaining days plus
 * a price/duration option list) to the shared HTTP base fields.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

public class BuyGunModel extends HttpBaseModel {

    @SerializedName("data")
    private GunModel data;

    public GunModel getData() {
        return data;
    }

    public BuyGunModel setData(GunModel data) {
        this.data = data;
        return this;
    }
}
