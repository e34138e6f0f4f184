/*
 * Measures how long a page takes to load and reports the time as an analytics event, and also
 * offers static helpers that post events to MobclickAgent away from the calling thread. A caller
 * first calls startLoading with the number of completions to wait for, then calls onLoaded once
 * per completion. When the count reaches that number, the elapsed milliseconds go through
 * onEventWithMap under the key loadDuration, with the page name as the event id. The finished flag
 * limits each instance to one report.
 */
package com.velviria.feelsowarm.base.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.util.LogUtil;

/**
 * 页面耗时
 */
public class PageLoadTracker {

    /**
     * -1 means not started; startLoading records a time only while this is not positive, so later
     * calls keep the first start time.
     */
    private long startTime = -1;

    private String pageName;

    private int targetCount;

    private int loadCount;

    private boolean finished;

    public void startLoading(final String pageName) {
        startLoading(pageName, 1);
    }

    public void startLoading(final String pageName, int loadCount) {
        // Repeat calls after the first start or after the report are ignored, so the target count
        // cannot be replaced mid-measurement.
        if (finished || startTime > 0) {
            return;
        }
        startTime = System.currentTimeMillis();
        this.targetCount = loadCount;
        this.pageName = pageName;
    }

    public void onLoaded() {
        if (finished) {
            return;
        }
        loadCount++;
        // Equality, not >=, so the report fires once when the count hits the target, e.g. target
        // 2: the first call counts 1, the second reports; before any startLoading the target is 0
        // and an incremented count cannot match it.
        if (targetCount == loadCount) {
            long duration = System.currentTimeMillis() - startTime;
            reportLoadDuration(pageName, duration);
        }
    }

    private void reportLoadDuration(String pageName, long times) {
        // Set first, so every later onLoaded returns early.
        finished = true;
        Map<String, String> params = new HashMap<>();
        params.put("loadDuration", String.valueOf(times));
        LogUtil.log("test", "友盟页面统计:EVENT_V090_PAGE_LOAD_DURATION 页面" + pageName + " 需要时间" + times);
        onEventWithMap(pageName, params);

    }


    public static void onEvent(String eventId) {
        postEvent(eventId, "", null);
    }


    public static void onEventWithLabel(String eventId, String label) {
        postEvent(eventId, label, null);
    }


    public static void onEventWithMap(String eventId, Map<String, String> map) {
        postEvent(eventId, null, map);
    }


    /**
     * A null or empty eventId drops the event; otherwise a non-empty label wins over the map, and
     * the map over the bare id, and the MobclickAgent call runs on AsyncTask's shared thread pool
     * rather than the caller's thread.
     */
    public static void postEvent(final String eventId, final String label, final Map<String, String> map) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(label)) {
                    MobclickAgent.onEvent(BaseApplication.getApplication(), eventId, label);
                } else if (map != null) {
                    MobclickAgent.onEvent(BaseApplication.getApplication(), eventId, map);
                } else {
                    MobclickAgent.onEvent(BaseApplication.getApplication(), eventId);
                }
            }
        });
    }
}
