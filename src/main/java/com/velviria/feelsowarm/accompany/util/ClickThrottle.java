/*
 * Drops repeated clicks. A click is a repeat when it has the same id as the last accepted click
 * and arrives less than the interval after it.
 */
package com.velviria.feelsowarm.accompany.util;

import oms.mmc.util.LogUtil;

/**
 * 点击节流工具：
 * 1. 全局防抖 {@link #isFastDoubleClick()}
 * 2. 按按钮 ID 区分 {@link #isFastDoubleClick(int, long)}
 */
public class ClickThrottle {

    private static long MIN_INTERVAL_MS = 1000;
    private static int  lastClickId     = -1;
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, MIN_INTERVAL_MS);
    }

    public static boolean isFastDoubleClick(int clickId, long interval) {
        long now = System.currentTimeMillis();
        long passed = now - lastClickTime;
        // A rejected click does not move lastClickTime. For example, with a 1000 ms interval, id 5
        // at 0 ms is accepted, id 5 at 400 ms is rejected, and id 7 at 500 ms is accepted and
        // becomes the new last click.
        if (lastClickId == clickId && lastClickTime > 0 && passed < interval) {
            LogUtil.log("isFastDoubleClick", "短时间内按钮多次触发");
            return true;
        }
        lastClickTime = now;
        lastClickId = clickId;
        return false;
    }
}
