// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;

/** Options given to NIMClient.init. */
public class SDKOptions {
    public String appKey;
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public MessageNotifierCustomization messageNotifierCustomization;
    public String sdkStorageRootPath;
    public boolean preloadAttach;
    public int thumbnailSize;
}
