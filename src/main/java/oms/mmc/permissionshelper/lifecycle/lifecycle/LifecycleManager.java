/*
 * Keeps a set of activity lifecycle listeners, sends each lifecycle event out to them, and
 * remembers whether the host is currently created, started and resumed. The host calls the notify
 * methods as its own lifecycle advances. Each notify method updates its flag first, then calls the
 * matching callback on every registered listener. A listener added later is replayed into the
 * current state from those three flags. The generic Lifecycle methods cast the listener to
 * ActivityLifecycleListener and delegate to the activity-specific methods.
 */
package oms.mmc.permissionshelper.lifecycle.lifecycle;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oms.mmc.permissionshelper.lifecycle.listener.ActivityLifecycleListener;
import oms.mmc.permissionshelper.lifecycle.listener.LifecycleListener;

public class LifecycleManager implements Lifecycle {
    /**
     * The three flags mirror the most recent notify calls and all start false, so a listener added
     * before any event is told onDestroy, onStop and onPause.
     */
    private boolean created;
    private boolean started;
    private boolean resumed;
    /**
     * Copy-on-write list: each notify loop walks a snapshot, so adding or removing listeners from
     * inside a callback does not disturb the loop in progress.
     */
    private final CopyOnWriteArrayList<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList();

    /**
     * The cast means any LifecycleListener that is not an ActivityLifecycleListener fails here
     * with a ClassCastException.
     */
    public void addListener(LifecycleListener listener) {
        this.addActivityListener((ActivityLifecycleListener) listener);
    }

    public boolean containListener(LifecycleListener listener) {
        return this.hasActivityListener((ActivityLifecycleListener) listener);
    }

    public void removeListener(LifecycleListener listener) {
        this.removeActivityListener((ActivityLifecycleListener) listener);
    }

    public List<ActivityLifecycleListener> getAllListener() {
        return null;
    }

    public void addActivityListener(ActivityLifecycleListener Listener) {
        // Duplicates are ignored, so a listener that is already registered is neither added twice
        // nor replayed again.
        if (!this.listeners.contains(Listener)) {
            this.listeners.add(Listener);
            // Bring the new listener up to the current lifecycle state
            if (this.created) {
                Listener.onCreate();
            } else {
                Listener.onDestroy();
            }

            if (this.started) {
                Listener.onStart();
            } else {
                Listener.onStop();
            }

            if (this.resumed) {
                Listener.onResume();
            } else {
                Listener.onPause();
            }

        }
    }

    public void removeActivityListener(ActivityLifecycleListener Listener) {
        if (this.listeners.size() > 0 && this.listeners.contains(Listener)) {
            this.listeners.remove(Listener);
        }
    }

    public void removeAllListener() {
        if (this.listeners.size() > 0) {
            this.listeners.clear();
        }
    }

    public boolean hasActivityListener(ActivityLifecycleListener Listener) {
        return this.listeners.size() > 0 && this.listeners.contains(Listener);
    }

    public void notifyCreate() {
        // The flag is set before the loop. A listener registered during these callbacks is missing
        // from the snapshot, but the replay still gives it onCreate.
        this.created = true;
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityLifecycleListener l = (ActivityLifecycleListener) iterator.next();
            l.onCreate();
        }

    }

    public void notifyStart() {
        this.started = true;
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityLifecycleListener l = (ActivityLifecycleListener) iterator.next();
            l.onStart();
        }

    }

    public void notifyResume() {
        this.resumed = true;
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityLifecycleListener l = (ActivityLifecycleListener) iterator.next();
            l.onResume();
        }

    }

    public void notifyPause() {
        this.resumed = false;
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityLifecycleListener l = (ActivityLifecycleListener) iterator.next();
            l.onPause();
        }

    }

    public void notifyStop() {
        this.started = false;
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityLifecycleListener l = (ActivityLifecycleListener) iterator.next();
            l.onStop();
        }

    }

    public void notifyDestroy() {
        this.created = false;
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            ActivityLifecycleListener l = (ActivityLifecycleListener) iterator.next();
            l.onDestroy();
        }

    }
}
