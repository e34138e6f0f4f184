// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

/** An IM profile; name and avatar are null until the app server has set them. */
public interface NimUserInfo extends Serializable {
    String getAccount();

    String getName();

    String getAvatar();
}
