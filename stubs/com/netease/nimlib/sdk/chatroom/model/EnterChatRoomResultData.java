// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

/** Result of entering a room. */
public class EnterChatRoomResultData implements Serializable {
    private final ChatRoomInfo roomInfo;

    public EnterChatRoomResultData(ChatRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public ChatRoomInfo getRoomInfo() {
        return roomInfo;
    }
}
