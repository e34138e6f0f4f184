/*
 * Holds a guide-dialog request as two strings. Gson serializes them under the keys show_type and
 * id, and the class is also Java-serializable.
 */
package com.velviria.feelsowarm.main.util;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuideDialogReqModel implements Serializable {
    private static final long serialVersionUID = 1299169693477016121L;

    @SerializedName("show_type")
    private String showType;

    @SerializedName("id")
    private String id;

    public GuideDialogReqModel(String showType, String id) {
        this.showType = showType;
        this.id = id;
    }

    public String getShowType() {
        return showType;
    }

    /**
     * Returns this, so setters can be chained after the constructor, for example new
     * GuideDialogReqModel(a, b).setId(c).
     */
    public GuideDialogReqModel setShowType(String showType) {
        this.showType = showType;
        return this;
    }

    public String getId() {
        return id;
    }

    public GuideDialogReqModel setId(String id) {
        this.id = id;
        return this;
    }
}
