package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 状态栏工具（动态详情、访客、运势详情等页面使用的写法），行为同
 * {@link com.velviria.feelsowarm.base.statusbar.StatusBarUtil}。
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /** Transparent status bar over the content; the icon mode is left as it is. */
    public static void initStatusBar(Activity activity) {
        com.velviria.feelsowarm.base.statusbar.StatusBarUtil.setStatusBarTransparent(activity, true);
    }

    public static void setupStatusBar(Activity activity) {
        initStatusBar(activity);
    }

    /** @param immersive true: transparent status bar over the content; false: opaque above it */
    public static void setImmersiveStatusBar(Activity activity, Boolean immersive) {
        com.velviria.feelsowarm.base.statusbar.StatusBarUtil.setTransparentStatusBar(activity, immersive);
    }

    /** @param light true: dark icons; false: light icons */
    public static void setStatusBarStyle(Activity activity, Boolean light) {
        com.velviria.feelsowarm.base.statusbar.StatusBarUtil.setStatusBarLightMode(activity, light);
    }

    /** Pushes the title bar down by the status bar height (once per view). */
    public static void adjustTitleBar(Context context, View titleBar) {
        com.velviria.feelsowarm.base.statusbar.StatusBarUtil.fitTitleBar(context, titleBar);
    }

    public static void fitStatusBarHeight(Context context, View view) {
        com.velviria.feelsowarm.base.statusbar.StatusBarUtil.fitStatusBarHeight(context, view);
    }
}
