package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

/**
 * The wealth level rules: one line of text a rule, in the order they are shown.
 */
public class WealthLevelRuleModel extends HttpBaseModel {

    @SerializedName("info")
    private List<String> info;

    public List<String> getInfo() {
        return info;
    }
}
