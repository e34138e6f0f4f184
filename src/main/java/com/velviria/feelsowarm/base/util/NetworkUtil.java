package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.velviria.feelsowarm.base.core.BaseApplication;

/**
 *
 * 网络工具
 */
public class NetworkUtil {

    /**
     * Whether a network connection is up (isNetworkAvailable's check).
     */
    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    /**
     * A missing ConnectivityManager counts as available; false when there is no active network or
     * the active network is neither connected nor connecting.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null) {
            return true;
        }
        NetworkInfo active = cm.getActiveNetworkInfo();
        return active != null && active.isConnectedOrConnecting();
    }


    /**
     * False when there is no active network.
     */
    public static boolean isWifi() {
        NetworkInfo activeNetwork = getActiveNetwork();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }


    private static ConnectivityManager getConnectivityManager() {
        Context appContext = BaseApplication.getApplication();
        return (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Nullable
    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = getConnectivityManager();
        // Null when the system service lookup returns null.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }


}
