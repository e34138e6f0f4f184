// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.standin.NimBus;

/** Entry point: init, the services and the login state. */
public class NIMClient {
    /** Keeps the options; a valid LoginInfo logs in at once, as the SDK's auto-login does. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimBus.init(context, info, options);
    }

    public static <T> T getService(Class<T> clazz) {
        return NimBus.service(clazz);
    }

    public static StatusCode getStatus() {
        return NimBus.status();
    }

    public static void toggleNotification(boolean on) {
        NimBus.toggleNotification(on);
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        NimBus.updateNotificationConfig(config);
    }
}
