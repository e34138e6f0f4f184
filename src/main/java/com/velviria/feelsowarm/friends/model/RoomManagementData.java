/*
 * Data read from the JSON keys lobby_id, user_name, wf_id, avatar and user_id. The class has
 * getters but no setters or constructors, so its values are filled by deserialization.
 */
package com.velviria.feelsowarm.friends.model;

import com.google.gson.annotations.SerializedName;

public class RoomManagementData {

    // 是否取消设置管理
    private boolean isCancelRoomManagement;

    /**
     * Unlike the flag above, these fields take their JSON names from their annotations.
     */
    @SerializedName("lobby_id")
    private int lobbyId;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("wf_id")
    private String wfId;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("user_id")
    private String userId;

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
