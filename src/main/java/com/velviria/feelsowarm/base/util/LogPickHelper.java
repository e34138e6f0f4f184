/*
 * Thin wrappers that hand views and their display names to the LogPickController singleton for log
 * data collection.
 */
package com.velviria.feelsowarm.base.util;

import android.text.TextUtils;
import android.view.View;

import com.velviria.feelsowarm.base.init.AppConfig;
import com.velviria.lamandys.liba_datapick.LogPickController;
import oms.mmc.util.LogUtil;

public class LogPickHelper {

    /**
     * 日志数据采集
     */
    public static void registerView(View view) {
        LogPickController.getInstance().register(view);
    }

    /**
     * 注册成批的View
     */
    public static void registerViews(View... views) {
        // A null or empty array is ignored, but null elements inside a non-empty array are still
        // passed on.
        if (null == views || views.length <= 0) return;
        for (View v : views) {
            LogPickController.getInstance().register(v);
        }
    }

    /**
     * 设置View的注释名称
     */
    public static void setViewName(View v, String viewName) {
        try {
            boolean debugEnabled = AppConfig.debugEnabled;
            // A null view or empty name returns without calling the controller. Any exception from
            // the controller is logged rather than thrown.
            if (null == v || TextUtils.isEmpty(viewName)) return;

            LogPickController.getInstance().setViewName(v, viewName);
        } catch (Exception exception) {
            LogUtil.error("LogPickController setViewName throw exception : " + exception);
        }
    }
}
