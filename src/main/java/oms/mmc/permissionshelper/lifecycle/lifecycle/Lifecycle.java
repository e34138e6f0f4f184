/*
 * Generic contract for a registry of lifecycle listeners: add one, check for one, remove one or
 * all, and list them.
 */
package oms.mmc.permissionshelper.lifecycle.lifecycle;

import java.util.List;

import oms.mmc.permissionshelper.lifecycle.listener.LifecycleListener;

public interface Lifecycle<T extends LifecycleListener> {
    void addListener(T listener);
    boolean containListener(T listener);
    void removeListener(T listener);
    void removeAllListener();
    List<T> getAllListener();
}
