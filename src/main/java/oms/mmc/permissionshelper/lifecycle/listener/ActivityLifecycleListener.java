package oms.mmc.permissionshelper.lifecycle.listener;

/**
 * Activity lifecycle events LifecycleManager passes on (the activity counterpart of
 * FragmentLifecycleListener).
 */
public interface ActivityLifecycleListener extends LifecycleListener {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
