package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备相关工具
 */
public class DeviceUtils {

    private static final String SP_FILE_NAME = "mmc_device_identity";
    private static final String KEY_DEVICE_ID = "device_id";
    /** The ANDROID_ID that many early devices share. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static String cachedId;

    /**
     * A stable id for this install: ANDROID_ID when the device has a usable one, otherwise a
     * random UUID made once and kept in preferences. The same value is returned for the life of
     * the install.
     */
    public static synchronized String getDeviceIdentifier(Context context) {
        if (cachedId != null) {
            return cachedId;
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
                id = androidId;
            } else {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        cachedId = id;
        return id;
    }

    public static int dipToPx(Context context, float dp) {
        return DensityUtils.dipToPx(context, dp);
    }

    public static boolean isFinishing(Context context) {
        return DensityUtils.isFinishing(context);
    }
}
