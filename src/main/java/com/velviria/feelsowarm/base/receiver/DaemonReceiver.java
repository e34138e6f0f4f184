/*
 * Throttles broadcasts: a receive within 30 seconds of the last accepted one returns at once,
 * otherwise its time is recorded as the new reference and nothing more happens.
 */
package com.velviria.feelsowarm.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver {
    private static long lastReceiveTime = 0L;

    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastReceiveTime < 30 * 1000) {
            return;
        }
        lastReceiveTime = currentTime;
    }
}
