/*
 * Decides whether to show the privacy prompt using two stored preferences: an enable flag, which
 * defaults to true and which disableDialog clears permanently, and the time the prompt was last
 * shown. showIfNeeded shows the dialog only when the flag is set and more than a week has passed.
 * It then saves the current time and sets the public shown flag. PrivacyDialogFragment resets that
 * flag when it detaches.
 */
package com.velviria.feelsowarm.user.privacy;

import android.support.v4.app.FragmentManager;

import com.velviria.feelsowarm.base.util.SpUtils;

public class PrivacyPolicyHelper {
    public static boolean shown;

    /**
     * 如果有必要，展示用户协议提示框。
     * @param fm FragmentManager
     * @return 是否展示了提示框
     */
    public static boolean showIfNeeded(FragmentManager fm) {
        boolean dialogEnabled = SpUtils.getBooleanOrDefault(
                "PRIVACY_POLICY_DIALOG_SHOW_KEY", true);
        if (!dialogEnabled) {
            return false;
        }

        // The -1 default means "never shown", so on first run now - (-1) is far above one week and
        // the dialog appears.
        long lastShownTime = SpUtils.getLongOrDefault(
                "privacy_policy_dialog_time_key", -1L);
        long now = System.currentTimeMillis();
        // 7*24*60*60*1000 = 604,800,000 ms; the time difference must be strictly greater than
        // this.
        boolean shouldShow = now - lastShownTime > 7*24*60*60*1000L;
        if (!shouldShow) {
            return false;
        }

        PrivacyDialogFragment dialog = new PrivacyDialogFragment();
        dialog.show(fm, "privacy_policy");
        // The time is saved right after show() is requested, not when the user answers, so even a
        // cancelled prompt waits another week.
        saveShowTime();

        shown = true;
        return true;
    }

    public static void setShown(boolean shown) {
        PrivacyPolicyHelper.shown = shown;
    }

    private static void saveShowTime() {
        SpUtils.putLong("privacy_policy_dialog_time_key", System.currentTimeMillis());
    }

    static void disableDialog() {
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);
    }
}
