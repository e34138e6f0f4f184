/*
 * Pairs the display name of a recharge promotion entry with its link. It is built in code through
 * the constructor, and each setter returns this so changes can be chained.
 */
package com.velviria.feelsowarm.ncoin.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * 充值活动入口
 */
public class RechargeActModel extends HttpBaseModel {

    /**
     * A fixed value keeps serialized copies of this model readable across compatible changes.
     */
    private static final long serialVersionUID = 4831942913578833203L;

    private String name;
    private String link;

    public RechargeActModel(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public RechargeActModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getLink() {
        return link;
    }

    public RechargeActModel setLink(String link) {
        this.link = link;
        return this;
    }
}
