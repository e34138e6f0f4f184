// Replacement for the maker's push core PushManager (not served): keeps the message handler the app
// gives it and hands registrations to their register; the Umeng channel itself is the served Umeng
// push (com.umeng.message.PushAgent), which the app registers with directly.
package com.velviria.push.core;

import android.content.Context;

import com.velviria.push.core.bizs.register.phonesystempush.PhoneSystemPushCredentials;
import com.velviria.push.core.bizs.register.phonesystempush.PhoneSystemPushRegister;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    /**
     * The app's handler (a com.velviria.core.action.messagehandle.PushMessageHandler). It is kept
     * untyped so this library does not compile against the app's own classes.
     */
    private Object pushHandle;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setPushHandle(Object pushHandle) {
        this.pushHandle = pushHandle;
    }

    /** The handler given to setPushHandle, as the type the caller expects; null before that. */
    @SuppressWarnings("unchecked")
    public <T> T getBizHandler() {
        return (T) pushHandle;
    }

    public void registerPush(Context context, PhoneSystemPushRegister register, PhoneSystemPushCredentials credentials) {
        register.register(context.getApplicationContext(), credentials);
    }
}
