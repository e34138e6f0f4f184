package oms.mmc.util;

import android.content.Context;

/**
 * 界面工具
 */
public class UiUtil {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static boolean isActivityFinished(Context context) {
        return DensityUtils.isActivityFinished(context);
    }
}
