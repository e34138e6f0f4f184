// Stand-in for OPPO push (mcssdk): there is no OPPO push service on this device, so push is not
// supported and a registration answers, later on the main thread, that none was made.
package com.coloros.mcssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {

    /** Non-zero: no registration id was given out. */
    private static final int CODE_NOT_SUPPORTED = -1;

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public void register(Context context, String appKey, String appSecret, final PushCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(CODE_NOT_SUPPORTED, null);
            }
        });
    }

    public void pausePush() {
    }

    public void resumePush() {
    }
}
