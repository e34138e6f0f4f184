// Replacement for the unserved library Tovuti (com.androidstudy.networkmanager): a started/stopped watcher
// of the connection and the callback it reports to.
package com.androidstudy.networkmanager;

public interface Monitor {

    void onStart();

    void onStop();

    interface ConnectivityListener {
        /** connectionType is a ConnectivityManager.TYPE_* (-1 when none); isFast is false on slow mobile links */
        void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast);
    }
}
