/*
 * Runs a started service in the foreground with a notification built from the start intent's
 * extras. onStartCommand hands the intent to showForegroundNotification, which on Android O and
 * later first creates a silent notification channel. The notification's tap sends a broadcast to
 * the class supplied by MainService, carrying an action and three extras copied from the start
 * intent, and the service then calls startForeground with id 230. onDestroy leaves the foreground
 * state and removes the notification, and the service does not support binding.
 */
package com.velviria.feelsowarm.listen.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.service.main.MainService;

/**
 * PackageName : com.velviria.feelsowarm.listen.core
 */
public class AppForegroundServer extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("启动前台服务2");
        showForegroundNotification(this, intent);
        // Returns the base Service result, so restart behaviour is the platform default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 显示前台服务
     */
    public static void showForegroundNotification(Service service, Intent intent) {
        // A null intent, as when the system restarts the service, leaves it without a foreground
        // notification.
        if (intent == null) {
            return;
        }
        System.out.println("启动前台服务3");
        // 1.设置唯一ID
        int notifyID = 230;
        // 2.获取NotificationManager实例
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O; the same string serves as channel id and name,
            // and the builder below must use that id. IMPORTANCE_NONE keeps the notification from
            // making sound or appearing prominently.
            NotificationChannel notificationChannel = new NotificationChannel("服务通知", "服务通知", NotificationManager.IMPORTANCE_NONE);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
            // Without a NotificationManager the method returns before startForeground.
            if (notificationManager == null)
                return;
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(service, "服务通知");
        } else {
            builder = new NotificationCompat.Builder(service, null);
        }

        MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        Intent notificationIntent = new Intent(service, mainService.getRemindClass());
        notificationIntent.setAction("com.velviria.action.ACTION_PLAYING_LIVE");
        // Extras are copied with defaults: -1 for "data1", false for "data2", and null when
        // "data3" is absent.
        notificationIntent.putExtra("data1", intent.getIntExtra("data1", -1));
        notificationIntent.putExtra("data2", intent.getBooleanExtra("data2", false));
        notificationIntent.putExtra("data3", intent.getStringExtra("data3"));

        String message = intent.getStringExtra("data");
        // Tapping sends a broadcast rather than opening an activity. FLAG_UPDATE_CURRENT with
        // request code 0 replaces the extras of any existing matching PendingIntent, so the latest
        // start's values win. The text falls back to "正在运行" when "data" is missing.
        builder.setContentIntent(PendingIntent.getBroadcast(service, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle("暖流")
                .setColor(service.getResources().getColor(R.color.base_common_color5))
                .setSmallIcon(R.drawable.base_notification_logo)
                .setContentText(message == null ? "正在运行" : message)
                .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        try {
            System.out.println("启动前台服务4");
            // Failures are only printed, so the service keeps running without foreground status.
            service.startForeground(notifyID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            stopForeground(true);// 停止前台服务--参数：表示是否移除之前的通知
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound and is used only through startService.
        return null;
    }
}
