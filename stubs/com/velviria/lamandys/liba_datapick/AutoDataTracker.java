// Stand-in for the maker's analytics library (not served): the auto-tracking hooks that clicks and
// fragment callbacks call. Nothing is recorded or sent anywhere; with the "AutoDataTracker" log tag
// at DEBUG the events are written to the device log.
package com.velviria.lamandys.liba_datapick;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

public class AutoDataTracker {

    private static final String TAG = "AutoDataTracker";

    private static void log(String event, Object target, Object detail) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, event + " " + target + " " + detail);
        }
    }

    public static void trackViewOnClick(View view) {
        log("click", view, null);
    }

    public static void trackViewClick(View view) {
        log("click", view, null);
    }

    public static void trackClick(View view) {
        log("click", view, null);
    }

    public static void onViewClick(View view) {
        log("click", view, null);
    }

    public static void trackDialogClick(DialogInterface dialog, int which) {
        log("dialogClick", dialog, which);
    }

    public static void onDialogClick(DialogInterface dialog, int which) {
        log("dialogClick", dialog, which);
    }

    public static void trackItemClick(AdapterView<?> parent, View view, int position) {
        log("itemClick", parent, position);
    }

    public static void trackListView(AdapterView<?> parent, View view, int position) {
        log("itemClick", parent, position);
    }

    public static void trackRadioGroup(RadioGroup group, int checkedId) {
        log("radioGroup", group, checkedId);
    }

    public static void trackTabSelected(Object host, Object tab) {
        log("tabSelected", host, tab);
    }

    public static void trackMenuItemClick(Object host, MenuItem item) {
        log("menuItemClick", host, item);
    }

    public static void trackViewCreated(Object fragment, View view, Bundle savedInstanceState) {
        log("fragmentViewCreated", fragment, null);
    }

    public static void trackFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
        log("fragmentViewCreated", fragment, null);
    }

    public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
        log("fragmentViewCreated", fragment, null);
    }

    public static void trackResume(Object fragment) {
        log("fragmentResume", fragment, null);
    }

    public static void trackFragmentResume(Object fragment) {
        log("fragmentResume", fragment, null);
    }

    public static void onFragmentResume(Object fragment) {
        log("fragmentResume", fragment, null);
    }

    public static void trackDestroy(Object fragment) {
        log("fragmentDestroy", fragment, null);
    }

    public static void trackFragmentDestroy(Object fragment) {
        log("fragmentDestroy", fragment, null);
    }

    public static void onFragmentDestroy(Object fragment) {
        log("fragmentDestroy", fragment, null);
    }

    public static void trackHiddenChanged(Object fragment, boolean hidden) {
        log("fragmentHidden", fragment, hidden);
    }

    public static void trackFragmentHiddenChanged(Object fragment, boolean hidden) {
        log("fragmentHidden", fragment, hidden);
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        log("fragmentHidden", fragment, hidden);
    }

    public static void trackUserVisibleHint(Object fragment, boolean visible) {
        log("fragmentVisible", fragment, visible);
    }

    public static void trackFragmentUserVisibleHint(Object fragment, boolean visible) {
        log("fragmentVisible", fragment, visible);
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean visible) {
        log("fragmentVisible", fragment, visible);
    }

    public static void onFragmentVisibleHintChanged(Object fragment, boolean visible) {
        log("fragmentVisible", fragment, visible);
    }
}
