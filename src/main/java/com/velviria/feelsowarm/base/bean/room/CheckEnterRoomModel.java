package com.velviria.feelsowarm.base.bean.room;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;

/**
 * Whether the user may enter a room: is_black "yes" when the room blocked them (msg says why).
 */
public class CheckEnterRoomModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("is_black")
        private String is_black;

        public String getIs_black() {
            return is_black;
        }
    }
}
