package oms.mmc.util;

import android.content.Context;

/**
 * 页面状态判断
 */
public class ActivityUtil {

    public static boolean isFinishing(Context context) {
        return DensityUtils.isActivityFinished(context);
    }

    public static boolean isActivityFinishing(Context context) {
        return DensityUtils.isActivityFinished(context);
    }
}
