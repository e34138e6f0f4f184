/*
 * List item for a matched group-chat user that reads room id, gender and age from JSON. It reports
 * a fixed item type so a multi-type list can choose its layout.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;

/**
 * 众聊匹配的用户
 */
public class CompanyPersonModel extends PublicItemBaseModel {

    @SerializedName("room_id")
    private int roomId;
    @SerializedName("gender")
    private int gender;
    @SerializedName("age")
    private int age;

    public int getRoomId() {
        return roomId;
    }

    public int getGender() {
        return gender;
    }

    /**
     * 获取用户年龄对应的后数
     */
    public int getAge() {
        return age;
    }

    /**
     * 用户年龄后数，eg: 00后
     */
    public String getGeneration() {

        // Turns the stored decade number into a label. For example, 90 gives "90后". A value of 0
        // would print as "0后" by concatenation, so that case is special-cased to "00后".
        return age == 0 ? "00后" : age + "后";
    }

    @Override
    public int getItemType() {
        // Fixed negative view type. Keep it distinct from the other `PublicItemBaseModel`
        // subclasses, for example `LeaveSingleModel` returns 0.
        return -3;
    }
}
