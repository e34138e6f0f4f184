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

    /**
     * The server that every host the app calls is taken to when the system property
     * "feelsowarm.server" is set (scheme, host and port, e.g. http://127.0.0.1:40123 for the API
     * stand-in of a test); null: the hosts the code names.
     */
    public static String serverUrl() {
        return System.getProperty("feelsowarm.server");
    }
}
