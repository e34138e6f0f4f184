package oms.mmc.util;

import android.content.Context;

/**
 * 网络状态工具
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return DensityUtils.isNetworkConnected(context);
    }
}
