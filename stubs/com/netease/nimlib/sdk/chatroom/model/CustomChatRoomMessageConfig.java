// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

/** skipHistory: the message is delivered but not kept for pullMessageHistory. */
public class CustomChatRoomMessageConfig implements Serializable {
    public boolean skipHistory;
}
