/*
 * Stores the reminder on/off switch as a boolean in its own preferences file, and reads it back as
 * on when it was never set.
 */
package com.velviria.feelsowarm.base.util;

import android.content.SharedPreferences;

/**
 * description: 提醒开关工具类
 */
public class ReminderSwitchUtils {

    public static boolean isReminderOn() {
        SharedPreferences sp = SpUtils.getPreferences("ReminderSwitch_File");
        return sp.getBoolean("KEY_ReminderSwitch", true);
    }

    public static void setReminderOn(boolean isReminderOn) {
        SpUtils.edit("ReminderSwitch_File")
                .putBoolean("KEY_ReminderSwitch", isReminderOn)
                .apply();
    }

}
