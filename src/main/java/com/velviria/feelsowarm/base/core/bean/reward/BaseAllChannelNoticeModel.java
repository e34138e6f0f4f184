package com.velviria.feelsowarm.base.core.bean.reward;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A notice shown in every room (a big gift): the text, the gift, the room it happened in (data_id,
 * type) and whether that room is paid.
 */
public class BaseAllChannelNoticeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("content")
    private String content;
    @SerializedName("gift")
    private String gift;
    @SerializedName("data_id")
    private String data_id;
    /** the kind of room: live, friends ... */
    @SerializedName("type")
    private String type;
    @SerializedName("is_pay_room")
    private int is_pay_room;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIs_pay_room() {
        return is_pay_room;
    }

    public void setIs_pay_room(int is_pay_room) {
        this.is_pay_room = is_pay_room;
    }
}
