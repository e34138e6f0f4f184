/*
 * Keeps a chat text colour active for a limited time. saveColor stores the colour with an expiry
 * timestamp and schedules a main-thread message that clears it, and restoreColor rebuilds that
 * state from preferences after a restart. Persistence goes through SpUtils' static methods, so
 * SpUtils.init must have run first. The keys and duration are static and read at each call, so
 * setKeySuffix and setRefreshInterval affect only later saves and restores.
 */
package com.velviria.feelsowarm.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.core.BaseApplication;
import oms.mmc.util.LogUtil;

/**
 * 公共区域聊天文字变色
 * 收到文字色后在有效时间内保持该颜色，并持久化到期时间
 *
 */

public class TextColorManager {

    private static TextColorManager instance = new TextColorManager();
    /**
     * Stays 0 until setRefreshInterval runs, in which case a saved colour is cleared right away.
     */
    private static long refreshInterval;
    private static String timeKey = "change_public_text_color_time";
    private static String colorKey = "change_public_text_color_color";
    private static long extraDelay = 500L;

    private String currentColor;


    public void restoreColor() {
        if (DateUtils.isMainProcess(BaseApplication.getApplication())) {
            handler.removeCallbacksAndMessages(null);
            long time = SpUtils.getLong(timeKey);
            String storeColor = SpUtils.getString(colorKey);
            long currentTime = System.currentTimeMillis();
            // Restores only before the stored expiry, with the clear rescheduled for the time
            // left, e.g. an expiry 20000 ms ahead gives a 20000 ms delay.
            if (currentTime <= time && !TextUtils.isEmpty(storeColor)) {
                currentColor = storeColor;
                handler.sendEmptyMessageDelayed(0, time - currentTime);
            } else {
                clearColor();
            }
        }
    }

    public void setKeySuffix(int suffix) {
        // Suffix 7 gives "7_change_public_text_color_time" and "7_change_public_text_color_color".
        timeKey = suffix + "_change_public_text_color_time";
        colorKey = suffix + "_change_public_text_color_color";
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            clearColor();
        }
    };

    public String getCurrentColor() {
        return currentColor;
    }

    public static TextColorManager getInstance() {
        return instance;
    }

    /**
     * 接收到新的一个文字色
     *
     * @param chatColor
     */
    public void onColorReceived(String fromType, String chatColor) {
        if (!TextUtils.isEmpty(chatColor)) {
            saveColor(chatColor);
        }
    }

    private void saveColor(String color) {
        currentColor = color;
        // Removing pending messages first means a newer colour restarts the timer instead of being
        // cleared by an older one.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, refreshInterval);
        long time = System.currentTimeMillis() + refreshInterval;
        SpUtils.putLong(timeKey, time);
        SpUtils.putString(colorKey, color);
        LogUtil.log("test", "refreshTime:" + color);
    }

    private void clearColor() {
        currentColor = null;
        SpUtils.remove(timeKey);
        SpUtils.remove(colorKey);
    }


    public void setRefreshInterval(int seconds) {
        // When BaseApplication.TEST_URL is set the interval is always 30 s; otherwise seconds
        // become milliseconds, e.g. 60 gives 60000.
        refreshInterval = BaseApplication.TEST_URL ? 30 * 1000 : seconds * 1000;
    }

    public void setExtraDelay(int extra) {
        extraDelay = extra;
    }

    public long computeExpireTime(long currentTime) {
        return currentTime + extraDelay;
    }
}
