package com.velviria.feelsowarm.base.window;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 窗口工具。
 */
public class WindowUtils {

    private WindowUtils() {
    }

    /**
     * Lets a full-screen window also use the display cutout (notch) area on Android 9 and later,
     * so it covers the whole screen instead of leaving a black band at the top.
     */
    public static void adjustWindow(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }
}
