// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

/** A room: its creator (here the first account that entered) and how many members are in it now. */
public class ChatRoomInfo implements Serializable {
    private final String creator;
    private final int onlineUserCount;

    public ChatRoomInfo(String creator, int onlineUserCount) {
        this.creator = creator;
        this.onlineUserCount = onlineUserCount;
    }

    public String getCreator() {
        return creator;
    }

    public int getOnlineUserCount() {
        return onlineUserCount;
    }
}
