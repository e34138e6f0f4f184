/*
 * HTTP response wrapper that lists room manager entries as RoomManagementData, read from the JSON
 * key "data" through Gson's SerializedName.
 */
package com.velviria.feelsowarm.listen_component.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class LiveManagementModel extends HttpBaseModel {

    @SerializedName("data")
    private List<RoomManagementData> data;

    public List<RoomManagementData> getData() {
        return data;
    }

    public void setData(List<RoomManagementData> data) {
        this.data = data;
    }
}
