package com.velviria.feelsowarm.base.core.utils.notchlib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Lets an activity draw into the notch area (Android 9+) and measures the notch height for
 * NotchUtils once the window is attached.
 */
public class NotchHelper {

    public static void init(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        allowCutout(activity);
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(() -> measure(decorView));
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void allowCutout(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(params);
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void measure(View decorView) {
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        NotchUtils.setNotchHeight(cutout == null ? 0 : cutout.getSafeInsetTop());
    }
}
