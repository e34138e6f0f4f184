// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk;

import android.app.Activity;

import java.io.Serializable;

/** How an incoming message is shown in the status bar while the app is in the background. */
public class StatusBarNotificationConfig implements Serializable {
    public boolean ring = true;
    public boolean vibrate = true;
    public Class<? extends Activity> notificationEntrance;
}
