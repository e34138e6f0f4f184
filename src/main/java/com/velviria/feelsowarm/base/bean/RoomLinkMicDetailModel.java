package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;

/**
 * A link between two live rooms (cross-room mic), and the PK battle running on it, if any.
 */
public class RoomLinkMicDetailModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("id")
        private int id;
        /** "end" once the link is closed */
        @SerializedName("status")
        private String status;
        @SerializedName("from_live_info")
        private LiveInfo from_live_info;
        @SerializedName("to_live_info")
        private LiveInfo to_live_info;
        @SerializedName("battle")
        private RoomBattleBean battle;

        public int getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public LiveInfo getFrom_live_info() {
            return from_live_info;
        }

        public LiveInfo getTo_live_info() {
            return to_live_info;
        }

        public RoomBattleBean getBattle() {
            return battle;
        }

        /** Kept on the link once a PK battle starts on it, so its end can be requested. */
        public void setBattle(RoomBattleBean battle) {
            this.battle = battle;
        }
    }

    /**
     * One side of the link.
     */
    public static class LiveInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("live_id")
        private int live_id;
        @SerializedName("wf_id")
        private String wf_id;
        @SerializedName("room_id")
        private String room_id;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("avatar")
        private String avatar;

        public int getLive_id() {
            return live_id;
        }

        public String getWf_id() {
            return wf_id;
        }

        public String getRoom_id() {
            return room_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
