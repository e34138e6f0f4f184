/*
 * Envelope that Gson fills from a response whose data key holds one GuideDialogModel, next to
 * whatever fields HttpBaseModel declares. getModel returns null when data is absent or null.
 */
package com.velviria.feelsowarm.base.bean.guide;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

public class GuideDialogResponse extends HttpBaseModel {
    private static final long serialVersionUID = 6964214653549535919L;

    @SerializedName("data")
    GuideDialogModel model;

    public GuideDialogModel getModel() {
        return model;
    }

    public GuideDialogResponse setModel(GuideDialogModel model) {
        this.model = model;
        return this;
    }
}
