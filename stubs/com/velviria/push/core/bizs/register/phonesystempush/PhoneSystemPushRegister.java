// Replacement for the maker's push core (not served): registers the phone makers' system push
// channels. None of those channel libraries is in this build, so nothing is registered; messages
// come through the Umeng channel the app registers itself.
package com.velviria.push.core.bizs.register.phonesystempush;

import android.content.Context;
import android.util.Log;

import com.velviria.push.core.util.UmengPushUtil;

public class PhoneSystemPushRegister {

    private static final String TAG = "PhoneSystemPush";

    public void register(Context context, PhoneSystemPushCredentials credentials) {
        Log.i(TAG, "no phone system push channel for app id " + credentials.getAppId()
                + "; using the Umeng channel, token=" + UmengPushUtil.getDeviceToken(context));
    }
}
