/*
 * Reports whether the app's main process is in the foreground and, when it is not, asks the system
 * to move one of the app's tasks to the front. bringToFront relies on isAppForeground to skip the
 * task scan when the app is already in front.
 */
package com.velviria.feelsowarm.base.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppForegroundUtils {

    /**
     * 是否运行在前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> taskList = am.getRunningAppProcesses();

        // A process counts only if its name matches the application's process name and its
        // importance is exactly foreground.
        for (ActivityManager.RunningAppProcessInfo info : taskList) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    info.processName.equals(context.getApplicationInfo().processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 将当前App提前到前台
     */
    public static void bringToFront(Context context) {
        if (isAppForeground(context)) {
            return;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 running tasks and moves the first one whose top activity belongs to
        // this package. If none matches, nothing happens.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(100);

        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                activityManager.moveTaskToFront(taskInfo.id, 0);
                return;
            }
        }
    }

}
