/*
 * Shows and dismisses one LoadingDialog per activity, tracked in a WeakHashMap so the map alone
 * does not keep an activity reachable. dismissDialog is a separate helper for any dialog and does
 * not use the map.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.app.Dialog;

import com.velviria.feelsowarm.base.view.LoadingDialog;

import java.util.WeakHashMap;

public class LoadingUtils {

    private static WeakHashMap<Activity, LoadingDialog> dialogs;

    public static void showLoading(Activity activity) {
        if (activity == null) {
            return;
        }

        if (dialogs == null) {
            dialogs = new WeakHashMap<>();
        }

        // A dialog already showing for this activity is reused, so it stays reachable through
        // dismissLoading.
        LoadingDialog existing = dialogs.get(activity);
        if (existing != null && existing.isShowing()) {
            return;
        }

        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        dialogs.put(activity, dialog);
    }

    public static void dismissLoading(Activity activity) {
        if (dialogs == null || activity == null) {
            return;
        }

        LoadingDialog dialog = dialogs.get(activity);
        if (dialog == null) {
            return;
        }

        try {
            // Dismissal is skipped once the activity is destroyed, and any exception from dismiss
            // is only printed.
            if (dialog.isShowing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears every entry, not just this activity's. Dialogs tracked for other activities can
        // then no longer be found through dismissLoading.
        dialogs.clear();
    }

    /**
     * 关闭任意dialog窗口
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
