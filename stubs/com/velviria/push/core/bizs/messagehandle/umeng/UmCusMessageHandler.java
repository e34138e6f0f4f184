// Replacement for the maker's push core (not served): the Umeng message handler. Notification
// messages get Umeng's own handling; custom (pass-through) messages are only logged.
package com.velviria.push.core.bizs.messagehandle.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class UmCusMessageHandler extends UmengMessageHandler {

    @Override
    public void dealWithCustomMessage(Context context, UMessage message) {
        Log.i("UmCusMessageHandler", "custom message: " + message.custom);
    }
}
