/*
 * Empty marker type that bounds the listener type parameter of Lifecycle.
 */
package oms.mmc.permissionshelper.lifecycle.listener;

public interface LifecycleListener {
}
