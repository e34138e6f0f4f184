package com.velviria.feelsowarm.base.init;

/**
 * Mutable static values; any class can change them at runtime.
 */
public class AppConfig {
    public static boolean debugEnabled = true;
    public static String channelName = "";
    public static int versionCode = 0;
    public static String apiBaseUrl = "https://sandbox-api.example";
    public static boolean secureEnabled = true;
}
