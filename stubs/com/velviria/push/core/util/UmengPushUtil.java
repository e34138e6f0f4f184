// Replacement for the maker's push core (not served): reads the device token from the served
// Umeng push.
package com.velviria.push.core.util;

import android.content.Context;

import com.umeng.message.PushAgent;

public class UmengPushUtil {

    /** The Umeng device token, or "" while the device is not registered or push can't start. */
    public static String getDeviceToken(Context context) {
        try {
            String token = PushAgent.getInstance(context).getRegistrationId();
            return token == null ? "" : token;
        } catch (Exception e) {
            return "";
        }
    }
}
