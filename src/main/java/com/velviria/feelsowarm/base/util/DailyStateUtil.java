/*
 * Keeps per-day state in shared preferences. On a background thread it compares today's date with
 * the last stored one and, when they differ, clears the daily lists and flags and deletes the
 * records behind getDynamicLookDao. The first-open flag is then set by markFirstOpenToday and
 * cleared again at the next date change.
 */
package com.velviria.feelsowarm.base.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.database.dao.DaoProvider;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DailyStateUtil {
    public static void checkDayChangeAsync() {
        // Runs on the shared AsyncTask pool, so the preference writes and the DAO deleteAll stay
        // off the calling thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> checkDayChanged());
    }

    // Resets the per-day state once the calendar date differs from the last stored one
    private static void checkDayChanged() {
        String prevDateStr = SpUtils.getStringOrDefault("LAST_ENTER_DATE_STR", "");

        // The format keeps only the day, in the default time zone, so any time on the same
        // calendar day matches.
        String formatDateStr = new SimpleDateFormat("MM/dd/yyyy", Locale.CHINA).format(System.currentTimeMillis());

        if (!TextUtils.equals(formatDateStr, prevDateStr)) {
            // A first run with no stored date also resets. Because the reset comes before the date
            // is saved, a reset that throws leaves the old date in place and is retried next time.
            resetDailyState();
            SpUtils.putString("LAST_ENTER_DATE_STR", formatDateStr);
        }
    }

    private static void resetDailyState() {

        SpUtils.putString("CHAT_USER_PHOTO_CHECK_SHOW_LIST", "");
        SpUtils.putString("NEW_USER_LETTER_REWARD_REQ_LIST", "");
        DaoProvider.getInstance().getDynamicLookDao(BaseApplication.getApplication()).deleteAll();
        SpUtils.putBoolean("is_first_open_app_in_day", false);
        SpUtils.putBoolean("open_notify_dialog_has_show", false);
        SpUtils.putBoolean("guide_dialog_has_request", false);
        SpUtils.putBoolean("recharge_award_dialog_has_show", false);
        SpUtils.putString("user_sign_in_content", "");
        SpUtils.putBoolean("", false);
    }

    public static boolean isFirstOpenToday() {
        return SpUtils.getBooleanOrDefault("is_first_open_app_in_day", false);
    }

    public static void markFirstOpenToday() {
        boolean isFirstOpenToday = SpUtils.getBooleanOrDefault("is_first_open_app_in_day", false);
        if (!isFirstOpenToday) {
            SpUtils.putBoolean("is_first_open_app_in_day", true);
        }
    }
}
