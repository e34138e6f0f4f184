/*
 * Read-only block of room numbers decoded by Gson from the extend key: lobby id, join_base,
 * listened_num, online_base and max_online_num. With no setters, values come only from JSON, and
 * absent keys stay 0. MakeFriendsRoomData multiplies its online count by onlineBase.
 */
package com.velviria.feelsowarm.base.bean.makefriendsroom;

import com.google.gson.annotations.SerializedName;

public class MakeFriendsRoomDataExtend {
    @SerializedName("lobby_id")
    private int lobbyId;// 房间号
    @SerializedName("join_base")
    private int joinBase;// 进房间热度基数
    @SerializedName("listened_num")
    private int listenedNum;// 听过的人数
    @SerializedName("online_base")
    private int onlineBase;// 在线人数基数
    @SerializedName("max_online_num")
    private int maxOnlineNum;// 最大在线人数

    public int getMaxOnlineNum() {
        return maxOnlineNum;
    }

    public int getOnlineBase() {

        return onlineBase;
    }

    public int getJoinBase() {
        return joinBase;
    }

    public int getLobbyId() {
        return lobbyId;
    }

    public int getListenedNum() {
        return listenedNum;
    }

}
