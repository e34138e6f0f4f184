// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

/** Login and logout of the process's IM account. */
public interface AuthService {
    /** Fails with 302 when the account or token is empty. */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
