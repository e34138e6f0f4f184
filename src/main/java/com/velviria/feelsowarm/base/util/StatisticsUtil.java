package com.velviria.feelsowarm.base.util;

import com.umeng.analytics.MobclickAgent;
import com.velviria.feelsowarm.base.core.ApplicationHolder;

/**
 * Counts an analytics event (Umeng).
 */
public class StatisticsUtil {

    public static void onEvent(String eventId) {
        if (ApplicationHolder.getContext() != null) {
            MobclickAgent.onEvent(ApplicationHolder.getContext(), eventId);
        }
    }
}
