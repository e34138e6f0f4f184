/*
 * Lifecycle callbacks, meant to be registered on the Application. They keep a static stack of live
 * activities, pushing on create and removing on destroy. A started-minus-stopped counter reports
 * app foreground and background changes to an optional listener, firing on 0→1 and 1→0. Two static
 * flags track whether the activity with the main class name is resumed.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 *  只维护应用中的全局activity栈
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private final static String TAG = "ActivityStackManager";


    /**
     * Static, yet each new instance replaces it with an empty stack, which drops entries pushed
     * earlier.
     */
    private static Stack<Activity> activityStack;

    private int startedCount = 0;
    private boolean isForeground = false;

    public static boolean mainActivityResumed = false;
    public static boolean mainActivityInForeground = false;


    public ActivityStackManager() {
        activityStack = new Stack<>();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // activity 被调用create，就压入activity的堆栈中
        activityStack.push(activity);
    }


    @Override
    public void onActivityStarted(Activity activity) {
        // When activity A opens B, B starts (count 2) before A stops (count 1), so moving between
        // activities never passes through 0 and never reports background.
        startedCount++;
        if (startedCount == 1) {
            isForeground = true;
            if (foregroundListener != null)
                foregroundListener.onForegroundStatusChange(true);
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        // Matched by fully qualified class name string, so renaming or moving that class silently
        // stops these flags from updating.
        if (activity.getClass().getName().equals("com.velviria.feelsowarm.main.MainActivity")) {
            // Set to true here but never reset in this class. Only mainActivityInForeground goes
            // back to false, on pause.
            mainActivityResumed = true;
            mainActivityInForeground = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getClass().getName().equals("com.velviria.feelsowarm.main.MainActivity")) {
            mainActivityInForeground = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            isForeground = false;
            if (foregroundListener != null)
                foregroundListener.onForegroundStatusChange(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        // Activity does not override equals, so Stack.remove matches the exact instance.
        activityStack.remove(activity);
    }

    private OnForegroundStatusListener foregroundListener;

    public void setmOnForegroundStatusListener(OnForegroundStatusListener listener) {
        this.foregroundListener = listener;
    }

    public interface OnForegroundStatusListener {
        void onForegroundStatusChange(boolean isForeground);
    }


}
