// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.msg.constant;

/** Sending state of an own message, or unread for a received one. */
public enum MsgStatusEnum {
    sending, success, fail, unread
}
