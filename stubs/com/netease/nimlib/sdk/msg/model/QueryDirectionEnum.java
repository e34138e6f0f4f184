// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.msg.model;

/** QUERY_OLD walks back in time from the anchor (newest first), QUERY_NEW forward (oldest first). */
public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
