package oms.mmc.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dip2px(context, dp);
    }
}
