// Replacement for the maker's push core (not served): the Umeng notification click handler.
// Opening the app, a URL or an activity is Umeng's own handling; a custom action is only logged.
package com.velviria.push.core.bizs.messagehandle.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class UmNotificationHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage message) {
        Log.i("UmNotificationHandler", "custom action: " + message.custom);
    }
}
