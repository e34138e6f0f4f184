// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.msg.constant;

/** Out for a message this account sent, In for one it received. */
public enum MsgDirectionEnum {
    Out, In
}
