/*
 * Rescales each Activity's display metrics so that the screen width equals a fixed number of dp.
 * init stores the application's metrics and design width, records the original density once and
 * registers lifecycle callbacks, so every Activity created afterwards passes through applyScale. A
 * component callback keeps the base scaled density in step with font-size changes, which preserves
 * the user's font scale in the computed values.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

public class ScreenAdapter {

    /**
     * The application's metrics, whose pixel width is the basis for every Activity's target
     * density.
     */
    private static DisplayMetrics displayMetrics;
    private static float designWidth;
    // 原始的Density
    private static float baseDensity;
    // 原始的ScaledDensity,和字体缩放有关
    private static float baseScaledDensity;

    /**
     * @param designWidth 设计图纸的宽度 单位 dp
     */
    public static void init(@NonNull Application application, float designWidth) {
        displayMetrics = application.getResources().getDisplayMetrics();
        ScreenAdapter.designWidth = designWidth;
        registerLifecycleCallbacks(application);

        // A zero base density means no earlier capture, so the untouched system values are
        // recorded only on the first init.
        if (baseDensity == 0) {
            baseDensity = displayMetrics.density;
            baseScaledDensity = displayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // Refreshing the base scaled density on configuration changes keeps text
                    // following a new system font size.
                    if (newConfig != null && newConfig.fontScale > 0) {
                        baseScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
    }

    private static void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Scaling runs at creation, before the Activity inflates its layout in its own
                // onCreate.
                adaptActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private static void adaptActivity(Activity activity) {
        applyScale(activity);
    }

    private static void applyScale(@Nullable Activity activity) {
        if (null == activity) {
            return;
        }
        // 计算Density和scaledDensity
        float targetDensity = 0;
        try {
            // With widthPixels 1080 and a design width of 360, the target density is 3.0, so 360
            // dp fill the screen width.
            targetDensity = displayMetrics.widthPixels / designWidth;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The original font-scale ratio is kept, e.g. base scaledDensity 3.1625 over base density
        // 2.75 gives 1.15, so a target density of 3.0 yields 3.45.
        float targetScaledDensity = targetDensity * (baseScaledDensity / baseDensity);
        // 计算DPI
        int targetDensityDpi = (int) (160 * targetDensity);

        // Only this Activity's resource metrics are overwritten; dp and sp values in its views are
        // then measured against the design width.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        dm.density = targetDensity;
        dm.scaledDensity = targetScaledDensity;
        dm.densityDpi = targetDensityDpi;
    }
}
