/*
 * Wraps PermissionHelper for two single-permission requests: network state and vibrate. Each one
 * builds the rationale pairs that PermissionCallback shows, then asks for its one permission. The
 * caller's Runnable runs only once that permission is granted. A final denial never runs it and
 * instead toasts each denied permission string.
 */
package com.velviria.feelsowarm.base.util;

import android.Manifest;
import android.support.v4.app.FragmentActivity;

import com.velviria.plat.base.R;

import java.util.List;

import oms.mmc.permissionshelper.PermissionHelper;
import oms.mmc.permissionshelper.callback.PermissionCallback;
import oms.mmc.permissionshelper.model.StringPair;

public class BasicPermissionHelper {
    public static void requestNetworkStatePermission(FragmentActivity activity, Runnable runnable) {
        // The rationale pair supplies the name and intro strings for ACCESS_NETWORK_STATE,
        // resolved from resources through the activity.
        final StringPair[] stringPairs = new StringPair[]{
                new StringPair(activity, R.string.base_accessnetwork_permission, R.string.base_accessnetwork_permission_intro),
        };
        PermissionHelper.requestPermissions(activity, new PermissionCallback(activity, stringPairs) {
            @Override
            public void onGranted() {
                runnable.run();
            }

            @Override
            public void onFinalDeniedAfter(List<String> deniedList) {
                // Shows one toast per denied permission, so two denied entries give two toasts in
                // a row.
                for (String s : deniedList) {
                    ToastUtils.getInstance().show(activity, "" + s + "");
                }
            }
        }, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public static void requestVibratePermission(FragmentActivity activity, Runnable runnable) {
        final StringPair[] stringPairs = new StringPair[]{
                new StringPair("", ""),
        };
        // Same flow as the network request, with VIBRATE as the only permission asked for.
        PermissionHelper.requestPermissions(activity, new PermissionCallback(activity, stringPairs) {
            @Override
            public void onGranted() {
                runnable.run();
            }

            @Override
            public void onFinalDeniedAfter(List<String> deniedList) {
                for (String s : deniedList) {
                    ToastUtils.getInstance().show(activity, "" + s + "");
                }
            }
        }, Manifest.permission.VIBRATE);
    }
}
