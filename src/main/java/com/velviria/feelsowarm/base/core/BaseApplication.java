package com.velviria.feelsowarm.base.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.umeng.message.entity.UMessage;
import com.velviria.feelsowarm.base.init.AppConfig;
import com.velviria.feelsowarm.base.init.AppInitializer;

import java.lang.ref.WeakReference;
import java.util.List;

import oms.mmc.app.MMCApplication;
import oms.mmc.tools.UmengAgent;

/**
 * The application every module runs in. onCreate sets up the base layer (AppInitializer), then the
 * module hooks in this order: initApplike (each module's AppLike registers its services and
 * routes), initModule, initCtAuth, initPushConfig. The app's Application overrides the hooks.
 */
public class BaseApplication extends MMCApplication {

    private static final String MAIN_ACTIVITY = "com.velviria.feelsowarm.main.MainActivity";

    /**
     * true: the sandbox hosts and keys; taken from AppConfig.debugEnabled in onCreate.
     */
    public static boolean TEST_URL = false;

    public static BaseApplication mApplication;

    /**
     * The main activity exists / is in front; kept by the activity callbacks below.
     */
    public static boolean MAIN_ACTIVITY_IS_OPEN = false;
    public static boolean MAIN_ACTIVITY_IS_RESUME = false;

    /**
     * Push messages that came before the main activity was open; replayed once it is.
     */
    public static List<UMessage> UMessageList;

    private static boolean isInitUmeng = false;

    private WeakReference<Activity> currentActivity;

    public static BaseApplication getApplication() {
        return mApplication;
    }

    public static boolean isIsInitUmeng() {
        return isInitUmeng;
    }

    /**
     * Starts Umeng analytics once, after the user has answered the phone-state permission.
     */
    public static synchronized void initUmeng() {
        if (isInitUmeng || mApplication == null) {
            return;
        }
        UmengAgent.initUmeng(mApplication);
        isInitUmeng = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mApplication = this;
        ApplicationHolder.setApplication(this);
    }

    @Override
    public void onCreate() {
        mApplication = this;
        ApplicationHolder.setApplication(this);
        TEST_URL = AppConfig.debugEnabled;
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        AppInitializer.init(this);
        initApplike();
        initModule();
        initCtAuth(this);
        initPushConfig();
    }

    /**
     * Umeng starts later, through initUmeng, once the user has answered the permission request.
     */
    @Override
    protected void setupUmeng() {
    }

    /**
     * Registers the modules (their AppLikes). The base layer registers nothing itself.
     */
    public void initApplike() {
    }

    public void initPushConfig() {
    }

    protected void initModule() {
    }

    protected void initCtAuth(Context context) {
    }

    /**
     * The activity in front, or the last one resumed; null when none is alive.
     */
    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Forgets the current activity (the main activity calls this when it goes away).
     */
    public void setCurrentActivity() {
        currentActivity = null;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
            if (isMain(activity)) {
                MAIN_ACTIVITY_IS_OPEN = true;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
            if (isMain(activity)) {
                MAIN_ACTIVITY_IS_RESUME = true;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (isMain(activity)) {
                MAIN_ACTIVITY_IS_RESUME = false;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (getCurrentActivity() == activity) {
                currentActivity = null;
            }
            if (isMain(activity)) {
                MAIN_ACTIVITY_IS_OPEN = false;
                MAIN_ACTIVITY_IS_RESUME = false;
            }
        }

        private boolean isMain(Activity activity) {
            return MAIN_ACTIVITY.equals(activity.getClass().getName());
        }
    }
}
