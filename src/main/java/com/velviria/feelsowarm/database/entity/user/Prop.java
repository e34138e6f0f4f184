/*
 * Holds a remaining time and an icon URL as plain serializable fields with getters and setters.
 * The fixed serialVersionUID keeps the Java serialization version stable when the class changes.
 */
package com.velviria.feelsowarm.database.entity.user;

import java.io.Serializable;

/**
 * 描述:属性
 */
public class Prop implements Serializable, Cloneable {

    private static final long serialVersionUID = 2726393149388880343L;
    private int remain_time;
    private String icon_url;

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getRemain_time() {
        return remain_time;
    }

    public void setRemain_time(int remain_time) {
        this.remain_time = remain_time;
    }

}
