// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.chatroom.constant;

/** A member's place in a room; LIMITED is a muted member without a role. */
public enum MemberType {
    GUEST, LIMITED, CREATOR, ADMIN
}
