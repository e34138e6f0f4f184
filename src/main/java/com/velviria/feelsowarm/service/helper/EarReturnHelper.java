/*
 * Keeps a per-user ear-return boolean in one SharedPreferences file keyed by user id, defaulting
 * to false when there is no logged-in user or no record. The file is trimmed before every write,
 * so it never grows beyond a few users.
 */
package com.velviria.feelsowarm.service.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.service.user.UserService;

public class EarReturnHelper {
    public static boolean isEarReturnEnabled() {
        String userId = ServiceRouter.getService(UserService.class).getUserId(BaseApplication.getApplication());
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        SharedPreferences preferences = SpUtils.getPreferences("EarReturnFile");
        return preferences.getBoolean(userId, false);
    }

    public static void setEarReturnEnabled(boolean sendEnabled) {
        trimEarReturnRecords();
        String userId = ServiceRouter.getService(UserService.class).getUserId(BaseApplication.getApplication());
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        SpUtils.edit("EarReturnFile").putBoolean(userId, sendEnabled).apply();
    }

    private static void trimEarReturnRecords() {
        SharedPreferences spUtils = SpUtils.getPreferences("EarReturnFile");
        // Once five or more users are stored, the whole file is cleared, including the current
        // user, before the new value is written; five stored entries become one. The trim runs
        // even when no user id is available.
        if (spUtils.getAll().size() >= 5) {
            spUtils.edit().clear().apply();
        }
    }
}
