package oms.mmc.util;

import android.content.Context;

/**
 * 设备唯一标识
 */
public class DeviceIdUtil {

    public static String getUniqueId(Context context) {
        return DeviceUtils.getDeviceIdentifier(context);
    }
}
