package oms.mmc.permissionshelper.lifecycle.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

import oms.mmc.permissionshelper.lifecycle.listener.FragmentLifecycleListener;

/**
 * Passes a fragment's lifecycle events on to its listeners. The list is copied on write, so a
 * listener may remove itself while it is being notified.
 */
public class FragmentLifecycleDispatcher {

    private final CopyOnWriteArrayList<FragmentLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public void addActivityListener(FragmentLifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeActivityListener(FragmentLifecycleListener listener) {
        listeners.remove(listener);
    }

    public void removeAllListener() {
        listeners.clear();
    }

    public void notifyAttach() {
        for (FragmentLifecycleListener l : listeners) {
            l.onAttach();
        }
    }

    public void notifyStart() {
        for (FragmentLifecycleListener l : listeners) {
            l.onStart();
        }
    }

    public void notifyStop() {
        for (FragmentLifecycleListener l : listeners) {
            l.onStop();
        }
    }

    public void notifyDestroy() {
        for (FragmentLifecycleListener l : listeners) {
            l.onDestroy();
        }
    }

    public void notifyDetach() {
        for (FragmentLifecycleListener l : listeners) {
            l.onDetach();
        }
    }
}
