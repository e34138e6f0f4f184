// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

/** Another device logged in with the same account. */
public interface OnlineClient extends Serializable {
    int getClientType();

    String getClientIp();
}
