/*
 * Gson-mapped entry for one room manager. The user id, avatar, wf_id, user name and lobby id come
 * from snake_case JSON keys, and all fields are exposed only through getters.
 */
package com.velviria.feelsowarm.listen_component.bean;

import com.google.gson.annotations.SerializedName;

public class RoomManagementData {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("avatar")
    private String avatar;


    @SerializedName("wf_id")
    private String wfId;


    @SerializedName("user_name")
    private String userName;

    @SerializedName("lobby_id")
    private int lobbyId;

    /** 是否是可以点击取消管理员 */
    private boolean isCancelRoomManagement;

    public boolean isCancelRoomManagement() {
        return isCancelRoomManagement;
    }

    public int getLobbyId() {
        return lobbyId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWfId() {
        return wfId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserId() {
        return userId;
    }
}
