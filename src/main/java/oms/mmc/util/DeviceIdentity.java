package oms.mmc.util;

import android.content.Context;

/**
 * 设备序列号（请求参数 device_sn）
 */
public class DeviceIdentity {

    public static String getDeviceSn(Context context) {
        return DeviceUtils.getDeviceIdentifier(context);
    }
}
