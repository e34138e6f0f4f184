package com.velviria.feelsowarm.accompany;

import android.app.Activity;
import android.os.Bundle;

import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.util.SpUtils;

/**
 * The application the accompany tests run in: a BaseApplication with its preferences and HTTP
 * client ready and the activity in front known (the companion screens are opened on it), without
 * the start-up SDK work.
 */
public class AccompanyTestApp extends BaseApplication {

    private Activity current;

    @Override
    public void onCreate() {
        mApplication = this;
        ApplicationHolder.setApplication(this);
        SpUtils.init(this);
        HttpClient.getInstance().setContext(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                current = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                current = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (current == activity) current = null;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    @Override
    public Activity getCurrentActivity() {
        return current;
    }
}
