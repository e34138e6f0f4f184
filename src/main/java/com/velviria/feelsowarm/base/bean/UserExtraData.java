/*
 * Extra user fields decoded from the server: a type flag, crown days, a Label and a head-wear URL.
 * Only the URL is writable.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.database.entity.user.Label;

/**
 * 用户相关
 *  和服务器交互的部分
 *
 */
public class UserExtraData {
    @SerializedName("type")
    private int type; // 屏蔽 `禁言` 类型  0 暂设置为禁言  1设置为屏蔽  针对 "talk" 类型有效
    @SerializedName("crown_day")
    private int crownDay;
    @SerializedName("label")
    private Label label;
    // 佩戴头饰 Url
    @SerializedName("headdress_url")
    private String headWearUrl;

    public int getType() {
        return type;
    }

    public int getCrownDay() {
        return crownDay;
    }

    public Label getLabel() {
        return label;
    }

    /**
     * Guards against a missing label, so a user without one is reported as not live instead of
     * throwing.
     */
    public boolean isLive() {
        return label != null && label.isLive();
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public void setHeadWearUrl(String headWearUrl) {
        this.headWearUrl = headWearUrl;
    }
}
