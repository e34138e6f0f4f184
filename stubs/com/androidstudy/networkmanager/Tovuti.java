// Replacement for the unserved library Tovuti (com.androidstudy.networkmanager): one shared instance that
// watches the connectivity broadcasts and tells its listeners the connection type, whether connected and
// whether fast. Without the ACCESS_NETWORK_STATE permission a monitor reports nothing.
package com.androidstudy.networkmanager;

import android.content.Context;

import com.androidstudy.networkmanager.internal.DefaultMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Tovuti {

    private static final Object LOCK = new Object();
    private static volatile Tovuti tovuti;

    private final WeakReference<Context> contextRef;
    private final Set<Monitor> monitors = new HashSet<>();

    private Tovuti(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public static Tovuti from(Context context) {
        if (tovuti == null) {
            synchronized (LOCK) {
                if (tovuti == null) {
                    tovuti = new Tovuti(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return tovuti;
    }

    public void monitor(int connectionType, Monitor.ConnectivityListener listener) {
        Context context = contextRef.get();
        if (context != null) {
            monitors.add(DefaultMonitor.create(context, connectionType, listener));
        }
        start();
    }

    public void monitor(Monitor.ConnectivityListener listener) {
        monitor(-1, listener);
    }

    private void start() {
        // copies: a listener may call stop() while being told the current state
        for (Monitor monitor : new ArrayList<>(monitors)) {
            if (monitors.contains(monitor)) {
                monitor.onStart();
            }
        }
    }

    public void stop() {
        for (Monitor monitor : new ArrayList<>(monitors)) {
            monitor.onStop();
        }
        monitors.clear();
    }
}
