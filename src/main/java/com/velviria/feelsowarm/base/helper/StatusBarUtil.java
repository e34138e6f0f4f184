package com.velviria.feelsowarm.base.helper;

import android.app.Activity;

/**
 * The status bar calls of base.statusbar.StatusBarUtil under the name two screens use.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Dark status bar icons (light mode) when light is true.
     */
    public static void setStatusBarMode(Activity activity, Boolean light) {
        com.velviria.feelsowarm.base.statusbar.StatusBarUtil.setStatusBarMode(activity, light);
    }

    /**
     * The content draws under a transparent status bar.
     */
    public static void setStatusBarTransparent(Activity activity) {
        com.velviria.feelsowarm.base.statusbar.StatusBarUtil.setStatusBarTransparent(activity, true);
    }
}
