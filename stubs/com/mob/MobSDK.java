// Stand-in for MobSDK (ShareSDK's core): there is no Mob server to register with here, so init
// does nothing.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context, String appKey, String appSecret) {
    }
}
