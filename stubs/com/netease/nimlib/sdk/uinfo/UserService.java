// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

/** IM profiles (name, avatar) of accounts. */
public interface UserService {
    /** The locally known profile, or null when it was never fetched. */
    NimUserInfo getUserInfo(String account);

    /** The profiles of the accounts, in their order; fetched ones become locally known. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);
}
