/*
 * Lets callers start and stop the app's foreground service. The static helpers target
 * AppForegroundServer directly. When this service itself is started, it forwards four extras
 * ("data" to "data3") to AppForegroundServer. When it is destroyed it stops that service too.
 */
package com.velviria.feelsowarm.listen.live;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.velviria.feelsowarm.listen.core.AppForegroundServer;

public class LiveRoomService extends Service {
    /**
     * Starts AppForegroundServer, not this class, as a foreground service with the caller's
     * bundle; a null context is ignored.
     */
    public static void startLiveService(Context context, Bundle bundle) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AppForegroundServer.class);
        intent.putExtras(bundle);
        ContextCompat.startForegroundService(context, intent);
    }


    public static void stopLiveService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AppForegroundServer.class);
        context.stopService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, which exposes no methods.
        return new LiveRoomBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system can restart this service with a null intent; then nothing
        // is forwarded.
        if (intent == null) {
            return START_STICKY;
        }
        System.out.println("启动前台服务1");
        Intent serviceIntent = new Intent(this, AppForegroundServer.class);
        String data = intent.getStringExtra("data");
        // Missing extras arrive as -1 for data1 and false for data2, and null for the two strings.
        int data1 = intent.getIntExtra("data1", -1);
        boolean data2 = intent.getBooleanExtra("data2", false);
        String data3 = intent.getStringExtra("data3");
        serviceIntent.putExtra("data", data);
        serviceIntent.putExtra("data1", data1);
        serviceIntent.putExtra("data2", data2);
        serviceIntent.putExtra("data3", data3);
        ContextCompat.startForegroundService(this, serviceIntent);
        return START_STICKY;

    }
    @Override
    public void onDestroy() {
        //如果被系统收回，尝试关闭AppForegroundServer服务
        super.onDestroy();
        try {
            // Failures while stopping are printed so onDestroy itself never throws.
            stopService(new Intent(this, AppForegroundServer.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class LiveRoomBinder extends Binder {

    }
}
