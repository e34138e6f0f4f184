// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.chatroom.constant;

/** Which members fetchRoomMembers lists. */
public enum MemberQueryType {
    NORMAL, GUEST, ONLINE_NORMAL
}
