package oms.mmc.permissionshelper.util;

import android.content.Context;
import android.os.Build;

/**
 * 运行时权限工具
 */
public class PermissionUtils {

    /**
     * Runtime permissions apply from Android 6.0 on, and only to apps targeting 23 or higher.
     */
    public static boolean needsRuntimePermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }
}
