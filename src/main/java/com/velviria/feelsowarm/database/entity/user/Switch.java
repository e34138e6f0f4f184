/*
 * Holds two int flags from JSON and turns them into booleans. UserInfo reads both flags and can
 * clear the register flag through setNotFirstRegister.
 */
package com.velviria.feelsowarm.database.entity.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 描述:开关相关字段
 */
public class Switch implements Serializable, Cloneable {

    /**
     * “用户是否开启了直播会员推荐功能” 开关
     */
    @SerializedName("is_follow_sug")
    private int isFollowSug;


    @SerializedName("is_register")
    private int isFirstRegister;


    @Override
    public Switch clone() {
        Switch sw = null;
        try {
            sw = (Switch) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return sw;
    }

    /**
     * True when is_follow_sug is 0, including when the key is absent and the field keeps its
     * default.
     */
    public boolean isFollowSug() {
        return isFollowSug == 0;
    }


    public boolean isFirstRegister() {
        return isFirstRegister == 1;
    }

    /**
     * Sets the flag to 0 so that isFirstRegister turns false, and returns this for chaining.
     */
    public Switch setNotFirstRegister() {
        isFirstRegister = 0;
        return this;
    }
}
