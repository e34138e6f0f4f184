package com.talvavan.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A pay channel of an app (/order_app/apps/{appId}/channels).
 */
public class PayChannelModel implements Serializable {

    private static final long serialVersionUID = -5245717829574212417L;

    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "name")
    private String name;
    /** alipay_app, wechat_app or wechat_h5 */
    @SerializedName(value = "mark")
    private String mark;
    @SerializedName(value = "description")
    private String description;
    @SerializedName(value = "icon_url")
    private String iconUrl;
    @SerializedName(value = "adjustment")
    private PriceAdjustment adjustment;
    @SerializedName(value = "tip")
    private Tip payTip;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public PriceAdjustment getAdjustment() {
        return adjustment;
    }

    public Tip getPayTip() {
        return payTip;
    }

    /**
     * A price change for paying through this channel: type "save" takes amount off the price,
     * any other type is a discount of amount tenths (85 = 8.5折).
     */
    public static class PriceAdjustment implements Serializable {
        private static final long serialVersionUID = 1928390212230961718L;

        @SerializedName(value = "type")
        private String type;
        @SerializedName(value = "amount")
        private float amount;

        public String getType() {
            return type;
        }

        public float getAmount() {
            return amount;
        }
    }

    /**
     * The recommendation tag (title) and the text shown instead of the description (info).
     */
    public static class Tip implements Serializable {
        private static final long serialVersionUID = -3702640791745830813L;

        @SerializedName(value = "title")
        private String title;
        @SerializedName(value = "info")
        private String info;

        public String getTitle() {
            return title;
        }

        public String getInfo() {
            return info;
        }
    }
}
