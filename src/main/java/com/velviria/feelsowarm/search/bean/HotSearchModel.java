package com.velviria.feelsowarm.search.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * One hot search word shown on the search home page.
 */
public class HotSearchModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }
}
