// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;

/** The logged-in account's per-contact settings. */
public interface FriendService {
    /** notify=false: messages from this account show no status-bar notification. */
    InvocationFuture<Void> setMessageNotify(String account, boolean notify);

    /** Lets this account's messages through again (a blacklisted sender's messages are refused with 7101). */
    InvocationFuture<Void> removeFromBlackList(String account);
}
