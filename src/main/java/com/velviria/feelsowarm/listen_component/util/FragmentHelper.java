/*
 * Shows, hides and removes support fragments placed over the activity's content area. The fragment
 * class name serves as the tag, so a later call can find and reuse the same instance. Every
 * transaction is committed with commitNowAllowingStateLoss, so it runs synchronously and does not
 * throw if the activity state has already been saved. showFragmentAndSetFlag records the shown
 * fragment as the current one on BaseWarmFeelingActivity, and removeFragmentAndNotify clears that
 * record and resets RoomEntryManager after each removal.
 */
package com.velviria.feelsowarm.listen_component.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.service.listen.ListenService;

public class FragmentHelper {

    public static void showLiveFragment(FragmentActivity activity, int streamState, boolean isLivePlayBack, boolean
            isFromMaster) {
        Router router = Router.getInstance();
        // The fragment class comes from the ListenService registered with the router under its
        // simple class name, and its full class name becomes the tag.
        ListenService service = (ListenService) router.getService(ListenService.class.getSimpleName());
        Class<?> liveClass = service.getLiveFragmentClass();
        String tagLive = liveClass.getName();
        Bundle bundle = new Bundle();
        bundle.putInt("data", streamState);
        // Only a playback or master entry opens the fragment; any other call just shows a toast.
        if (isLivePlayBack || isFromMaster) {
            bundle.putBoolean("isFromMaster", isFromMaster);

            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment findFragment = fm.findFragmentByTag(tagLive);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (findFragment == null) {
                findFragment = Fragment.instantiate(activity, tagLive, bundle);
                ft.add(android.R.id.content, findFragment, tagLive).commitNowAllowingStateLoss();
            } else {
                // An existing instance is shown as it is, so the new bundle carrying the stream
                // state is not applied to it.
                ft.show(findFragment).commitNowAllowingStateLoss();
            }
        } else {
            ToastUtils.getInstance().show("回放功能已下线");
        }
    }


    public static void showFragmentByName(FragmentActivity activity, String className, Bundle args, boolean isReplace) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment findFragment = null;
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // With isReplace a new instance is added every time, even if one with this tag already
            // exists, so several fragments can end up sharing the tag.
            if (isReplace) {
                findFragment = Fragment.instantiate(activity, className, args);
                ft.add(android.R.id.content, findFragment, className).commitNowAllowingStateLoss();
            } else {
                findFragment = fm.findFragmentByTag(className);
                if (findFragment == null) {
                    findFragment = Fragment.instantiate(activity, className, args);
                    ft.add(android.R.id.content, findFragment, className).commitNowAllowingStateLoss();
                } else {
                    ft.show(findFragment).commitNowAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            // Any exception, such as a class name that cannot be instantiated, is printed and
            // otherwise ignored.
            e.printStackTrace();
        }
    }

    public static void showFragment(FragmentActivity activity, Class<?> cl, Bundle args) {
        // Passing null leaves the status bar style unchanged.
        showFragmentAndSetFlag(activity, cl, args, null);
    }

    public static void showFragmentAndSetFlag(FragmentActivity activity, Class<?> cl, Bundle args, Boolean setLightStatusBarEnable) {
        final String tag = cl.getName();
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        Fragment findFragment = fm.findFragmentByTag(tag);
        if (findFragment == null) {
            // An empty bundle guarantees that a newly created fragment has non-null arguments.
            if (args == null) {
                args = new Bundle();
            }
            findFragment = Fragment.instantiate(activity, tag, args);
            ft.add(android.R.id.content, findFragment, tag).commitNowAllowingStateLoss();
        } else {
            ft.show(findFragment).commitNowAllowingStateLoss();
        }

        if (activity instanceof BaseWarmFeelingActivity) {
            ((BaseWarmFeelingActivity) activity).setCurrentFragment(findFragment);
        }

        // A null flag skips the status bar call entirely; true or false is passed on to
        // StatusBarUtil.
        if (setLightStatusBarEnable != null) {
            StatusBarUtil.setLightStatusBar(activity, setLightStatusBarEnable);
        }
    }

    /**
     * 移除Fragment.
     */
    public static void removeFragment(Fragment fragment) {
        removeFragmentAndNotify(fragment, true);
    }

    /**
     * 移除Fragment.
     */
    public static void removeFragmentAndNotify(Fragment fragment, boolean nofity) {
        // A fragment with no activity is not attached, so there is no manager to remove it from.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();

        // 移除当前Activity中持有的fragment.
        if (nofity && activity instanceof BaseWarmFeelingActivity) {
            BaseWarmFeelingActivity activity1 = (BaseWarmFeelingActivity) activity;
            final Fragment currentFragment = activity1.getCurrentFragment();
            // The current-fragment record is cleared only when it points at this same instance, so
            // removing any other fragment leaves the record in place.
            if (currentFragment == fragment) {
                activity1.setCurrentFragment(null);
            }
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.remove(fragment).commitNowAllowingStateLoss();

        // The reset runs after every removal that gets this far, whichever fragment was removed.
        RoomEntryManager.getInstance().reset();
    }

    public static void hideFragment(Fragment fragment) {
        if (fragment.getActivity() == null) {
            return;
        }
        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        // Hiding keeps the fragment and its state in the manager, so a later show by the same tag
        // reuses it. The activity's current-fragment record is not changed.
        ft.hide(fragment).commitNowAllowingStateLoss();
    }

}
