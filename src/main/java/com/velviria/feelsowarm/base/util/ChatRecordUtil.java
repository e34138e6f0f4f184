package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velviria.feelsowarm.base.core.ApplicationHolder;

/**
 * Remembers the users one has already sent an invitation message to, so it is sent only once.
 */
public class ChatRecordUtil {

    private static final String PREFS = "chat_record";

    private static SharedPreferences prefs() {
        return ApplicationHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveRecord(String userId) {
        if (userId == null) {
            return;
        }
        prefs().edit().putBoolean(userId, true).apply();
    }

    public static boolean hasRecord(String userId) {
        return userId != null && prefs().getBoolean(userId, false);
    }

    public static boolean isRecorded(String userId) {
        return hasRecord(userId);
    }
}
