/*
 * Response model pairing an integer level with an integer value, read from same-named JSON keys
 * and 0 when a key is absent.
 */
package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

public class HierarchyLevelValue extends HttpBaseModel {

    @SerializedName("level")
    private int level;

    @SerializedName("value")
    private int value;

    public int getLevel() {
        return level;
    }

    public int getValue() {
        return value;
    }
}
