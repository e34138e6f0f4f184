/*
 * Describes one payment channel shown to the user, mapped from JSON: row id, channel id, channel
 * and project type strings, display name and icon URL. It has getters only.
 */
package com.velviria.feelsowarm.ncoin.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 支付渠道item
 */
public class PayWayItem implements Serializable {

    private static final long serialVersionUID = 2212195826405174337L;

    /**
     * Channel type strings for Alipay and WeChat Pay; callers can match getChannelType() against
     * these to choose which PayManager method to call.
     */
    public static final String ALIPAY = "ali_pay";
    public static final String WECHATPAY = "wechat_pay";

    /**
     * id and channel_id are read from separate keys, so the row id and the channel id can differ.
     */
    @SerializedName("id")
    private int mId;
    @SerializedName(value="channel_id")
    private int mChannelId;
    @SerializedName(value="channel_type")
    private String mChannelType;
    @SerializedName(value="project_type")
    private String mProjectType;
    @SerializedName(value="name")
    private String mName;
    @SerializedName(value="icon_url")
    private String mIconUrl;

    public int getId() {
        return mId;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public String getChannelType() {
        return mChannelType;
    }

    public String getProjectType() {
        return mProjectType;
    }

    public String getName() {
        return mName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }
}
