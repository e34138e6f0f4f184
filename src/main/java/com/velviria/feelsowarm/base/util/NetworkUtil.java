package com.velviria.feelsowarm.base.util;

/**
 * Whether a network connection is up (NetworkUtil2's check).
 */
public class NetworkUtil {

    public static boolean isAvailable() {
        return NetworkUtil2.isNetworkAvailable();
    }
}
