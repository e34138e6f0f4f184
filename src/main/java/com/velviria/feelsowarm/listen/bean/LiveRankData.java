/*
 * Response wrapper that adds the "list" array of talent ranking entries to the base HTTP fields.
 */
package com.velviria.feelsowarm.listen.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.TalentRankData;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class LiveRankData extends HttpBaseModel {

    /**
     * Null when the response has no "list" key.
     */
    @SerializedName("list")
    private List<TalentRankData> list;

    public List<TalentRankData> getList() {
        return list;
    }
}
