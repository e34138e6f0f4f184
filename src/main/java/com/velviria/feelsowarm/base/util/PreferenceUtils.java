package com.velviria.feelsowarm.base.util;

/**
 * Int preferences in the app's shared preferences (SpUtils).
 */
public class PreferenceUtils {

    public static int getInt(String key, int defaultValue) {
        return SpUtils.getIntOrDefault(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SpUtils.putInt(key, value);
    }
}
