package com.velviria.feelsowarm.listen.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The activity entrance strip of the rooms page (/activity/common/index/entrance): icon, name,
 * gradient colours, and where a tap goes (jump_type web/lobby/live/article with link, type and
 * obj_id).
 */
public class EntranceModel {

    @SerializedName("icon")
    private String icon;
    @SerializedName("name")
    private String name;
    /**
     * Two colour strings for a left-to-right gradient, e.g. "#FF7186".
     */
    @SerializedName("color")
    private List<String> color;
    @SerializedName("jump_type")
    private String jump_type;
    @SerializedName("link")
    private String link;
    /**
     * For a live, "pay" marks a paid room.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("obj_id")
    private String obj_id;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public List<String> getColor() {
        return color;
    }

    public String getJump_type() {
        return jump_type;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    public String getObj_id() {
        return obj_id;
    }
}
