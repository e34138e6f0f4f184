/*
 * Callbacks for a fragment's lifecycle, including attach and detach.
 */
package oms.mmc.permissionshelper.lifecycle.listener;

public interface FragmentLifecycleListener extends LifecycleListener {
    void onStart();

    void onStop();

    void onDestroy();

    void onAttach();

    void onDetach();


}
