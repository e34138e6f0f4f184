package com.velviria.feelsowarm.listen_component.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Managers of a friends lobby (/live/lobby/friend/manager): {"data":{"list":[...]}}.
 */
public class FriendManagementModel extends HttpBaseModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        @SerializedName("list")
        private List<RoomManagementData> list;

        public List<RoomManagementData> getList() {
            return list;
        }
    }
}
