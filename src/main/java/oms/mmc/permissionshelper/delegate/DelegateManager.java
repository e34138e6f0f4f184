/*
 * Hands out one PermissionDelegateFragment per activity, found by a fixed tag, and adds a new
 * headless one when none is found. The holder class makes the singleton lazy, created on the first
 * getInstance through JVM class initialization.
 */
package oms.mmc.permissionshelper.delegate;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class DelegateManager {

    private static final String FRAGMENT_TAG = PermissionDelegateFragment.class.getSimpleName() + "Tag";

    private static class InstanceHolder {

        private final static DelegateManager INSTANCE = new DelegateManager();
    }

    public static DelegateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null for a null or finishing activity. The add is committed, not executed, so a new
     * fragment may not be attached when returned; commitAllowingStateLoss also permits the add
     * after state was saved.
     */
    public PermissionDelegateFragment obtainFragment(FragmentActivity activity) {
        PermissionDelegateFragment fragment = null;
        if (activity != null && !activity.isFinishing()) {
            FragmentManager manager = activity.getSupportFragmentManager();
            fragment = (PermissionDelegateFragment) manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = PermissionDelegateFragment.newInstance();
                manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
        }
        return fragment;
    }
}
