package com.velviria.feelsowarm.base.ui;

import android.app.Activity;

/**
 * 状态栏图标模式（暖语页面使用），行为同 {@link com.velviria.feelsowarm.base.statusbar.StatusBarUtil}。
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /** @param light true: dark icons for a light status bar; false: light icons */
    public static void setLightStatusBar(Activity activity, boolean light) {
        com.velviria.feelsowarm.base.statusbar.StatusBarUtil.setLightStatusBar(activity, light);
    }
}
