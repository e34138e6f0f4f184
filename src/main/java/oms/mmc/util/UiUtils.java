package oms.mmc.util;

import android.content.Context;

/**
 * 界面工具
 */
public class UiUtils {

    public static int dipToPx(Context context, float dp) {
        return DensityUtils.dipToPx(context, dp);
    }

    public static boolean isActivityFinishing(Context context) {
        return DensityUtils.isActivityFinishing(context);
    }
}
