package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * A page of lives (the user's playbacks).
 */
public class LiveListModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("list")
    private List<LiveModel> list;

    public List<LiveModel> getList() {
        return list;
    }
}
