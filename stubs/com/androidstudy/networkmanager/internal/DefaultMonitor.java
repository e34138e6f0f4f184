// Replacement for the unserved library Tovuti (com.androidstudy.networkmanager): a monitor that listens to the
// CONNECTIVITY_ACTION broadcast and reports each change (for one connection type, or any when -1).
package com.androidstudy.networkmanager.internal;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;

import com.androidstudy.networkmanager.Monitor;

public class DefaultMonitor implements Monitor {

    private final Context context;
    private final ConnectivityListener listener;
    private final int connectionType;
    private boolean registered;
    private Boolean lastConnected;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            report();
        }
    };

    DefaultMonitor(Context context, ConnectivityListener listener, int connectionType) {
        this.context = context;
        this.listener = listener;
        this.connectionType = connectionType;
    }

    /** a working monitor, or one that does nothing when the network-state permission is missing */
    public static Monitor create(Context context, int connectionType, ConnectivityListener listener) {
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            return new Monitor() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                }
            };
        }
        return new DefaultMonitor(context, listener, connectionType);
    }

    private void report() {
        int type = NetworkUtil.getConnectionType(context);
        boolean connected = NetworkUtil.isConnected(context) && (connectionType == -1 || connectionType == type);
        if (lastConnected != null && lastConnected == connected) {
            return;
        }
        lastConnected = connected;
        listener.onConnectivityChanged(type, connected, connected && NetworkUtil.isConnectionFast(context));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onStart() {
        if (registered) {
            return;
        }
        registered = true;
        lastConnected = null;
        // the sticky broadcast delivers the current state at once
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        report();
    }

    @Override
    public void onStop() {
        if (!registered) {
            return;
        }
        registered = false;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // already unregistered
        }
    }
}
