package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the web page's "more" menu. Ids 0 (refresh), 1 (close) and 2 (share) are handled
 * by the page itself; any other entry comes from the H5 page (JSON {"id", "icon", "name",
 * "callback"}) and is answered by calling back its JS method.
 */
public class MoreJsModel implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("icon")
    private String icon;
    @SerializedName("name")
    private String name;
    /**
     * The JS method the page wants called when the entry is tapped.
     */
    @SerializedName("callback")
    private String callback;

    public MoreJsModel(int id, String icon, String name, String callback) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.callback = callback;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getCallback() {
        return callback;
    }
}
