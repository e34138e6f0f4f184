/*
 * Stores a per-user auto-send flag and the time it was last recorded, in two SharedPreferences
 * files keyed by the current user id. The flag only counts on the calendar day it was recorded:
 * isAutoSendEnabled reports false once isSendTimeExpired sees a different day. setAutoSendMode
 * writes both values together, which keeps a new setting in effect for the rest of that day.
 */
package com.velviria.feelsowarm.service.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.service.user.UserService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AutoSendHelper {


    public static boolean isAutoSendEnabled() {
        // Checked before the stored flag, so a true flag from an earlier day is never returned.
        if (isSendTimeExpired()) {
            return false;
        }

        String userId = ServiceRouter.getService(UserService.class).getUserId(BaseApplication.getApplication());
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        SharedPreferences pre = SpUtils.getPreferences("AutoSendFile");
        return pre.getBoolean(userId, false);
    }

    public static void setAutoSendEnabled(boolean sendEnabled) {
        String userId = ServiceRouter.getService(UserService.class).getUserId(BaseApplication.getApplication());
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        SpUtils.edit("AutoSendFile").putBoolean(userId, sendEnabled).apply();
    }

    public static boolean isSendTimeExpired() {
        String userId = ServiceRouter.getService(UserService.class).getUserId(BaseApplication.getApplication());
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        SharedPreferences pre = SpUtils.getPreferences("AutoSendTimeFile");
        // A missing record gives -1, which formats to a day far in the past, so a user with no
        // record counts as expired.
        long lastSendTime = pre.getLong(userId, -1L);
        // Only the day is compared, formatted in the default time zone; two times on the same day
        // give equal strings and expiry is false.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.CHINA);
        Date savedDate = new Date(lastSendTime);
        String nowDate = dateFormat.format(savedDate);
        String currentDate = dateFormat.format(System.currentTimeMillis());
        return !TextUtils.equals(nowDate, currentDate);
    }

    public static void recordAutoSendTime() {
        String userId = ServiceRouter.getService(UserService.class).getUserId(BaseApplication.getApplication());
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        SpUtils.edit("AutoSendTimeFile").putLong(userId, System.currentTimeMillis()).apply();
    }

    public static void setAutoSendMode(int mode) {
        // Mode 1 enables and every other value disables; the timestamp is written afterwards so
        // the new value is not treated as expired straight away.
        setAutoSendEnabled(mode == 1);
        recordAutoSendTime();
    }
}
