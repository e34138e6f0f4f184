// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.msg.constant;

/** What a chat-room notification message reports. */
public enum NotificationType {
    ChatRoomMemberIn, ChatRoomMemberExit
}
