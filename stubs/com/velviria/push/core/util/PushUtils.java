// Replacement for the maker's push core (not served): tells the served Umeng push that the app
// started, which Umeng uses for its daily-active count.
package com.velviria.push.core.util;

import android.content.Context;

import com.umeng.message.PushAgent;

public class PushUtils {

    public static void onAppStart(Context context, boolean umeng) {
        if (umeng) {
            PushAgent.getInstance(context).onAppStart();
        }
    }
}
