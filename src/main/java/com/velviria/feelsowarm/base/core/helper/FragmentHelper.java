package com.velviria.feelsowarm.base.core.helper;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Questions about the fragments an activity shows.
 */
public class FragmentHelper {

    public static final FragmentHelper instance = new FragmentHelper();

    private FragmentHelper() {
    }

    /**
     * Whether a fragment of the class is added and visible (a dialog fragment: its dialog is
     * showing).
     */
    public boolean isFragmentShowing(FragmentActivity activity, Class<? extends Fragment> fragmentClass) {
        if (activity == null || fragmentClass == null) {
            return false;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment == null || !fragmentClass.isInstance(fragment) || !fragment.isAdded()) {
                continue;
            }
            if (fragment instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) fragment;
                if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    return true;
                }
            } else if (fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
