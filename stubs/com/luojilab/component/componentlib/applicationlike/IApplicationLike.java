// Replacement for the unserved library DDComponent (luojilab componentlib): a module's entry point.
package com.luojilab.component.componentlib.applicationlike;

/**
 * A component's life cycle: onCreate registers the component's UI host and services, onStop removes
 * them again.
 */
public interface IApplicationLike {

    void onCreate();

    void onStop();
}
