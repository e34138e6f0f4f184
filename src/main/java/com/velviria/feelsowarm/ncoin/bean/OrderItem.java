/*
 * Holds the reply to creating a coin order, filled from JSON: order id, payment channel id, a
 * charge URL and a parameters string. It has only getters, so its values come only from
 * deserialization.
 */
package com.velviria.feelsowarm.ncoin.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * m币订单创建返回
 */
public class OrderItem implements Serializable {

    private static final long serialVersionUID = -6010457619716353301L;
    @SerializedName("order_id")
    private String mOrderId;
    @SerializedName("channel_id")
    private String mChannelId;
    @SerializedName("charge_url")
    private String mChargeUrl;
    /**
     * Kept as a raw string; PayManager reads a field of the same name from its order JSON and
     * parses that value again as nested JSON.
     */
    @SerializedName("parameters")
    private String mParameters;

    public String getOrderId() {
        return mOrderId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChargeUrl() {
        return mChargeUrl;
    }

    public String getParameters() {
        return mParameters;
    }
}
