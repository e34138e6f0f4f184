package com.velviria.feelsowarm.base.statusbar;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 状态栏工具（登录、注册、陪聊结束页等使用的写法），行为同 {@link StatusBarUtil}。
 */
public class StatusBarUtils {

    private StatusBarUtils() {
    }

    /** @param immersive true: transparent status bar over the content; false: opaque above it */
    public static void setImmersive(Activity activity, boolean immersive) {
        StatusBarUtil.setStatusBarTransparent(activity, immersive);
    }

    public static void setStatusBarTranslucent(Activity activity, boolean translucent) {
        StatusBarUtil.setStatusBarTransparent(activity, translucent);
    }

    /** Pushes the view down by the status bar height (once per view). */
    public static void adjustTopPadding(Context context, View view) {
        StatusBarUtil.fitStatusBar(context, view);
    }

    public static void fitsStatusBar(Context context, View view) {
        StatusBarUtil.fitStatusBar(context, view);
    }

    public static void setPaddingTop(Context context, View view) {
        StatusBarUtil.fitStatusBar(context, view);
    }
}
