/*
 * Decides whether a first-run guide overlay should appear for a numbered guide type and, if so,
 * shows it as a NewGuideDialogFragment under a per-type fragment tag. Whether a guide was already
 * seen is persisted as booleans through SpUtils; show reads them and markSeen writes them, and the
 * dialog calls markSeen when it detaches. A static flag records whether a guide is currently up:
 * show sets it and markSeen clears it.
 */
package com.velviria.feelsowarm.user.view.guide;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velviria.feelsowarm.base.callback.GuideCloseListener;
import com.velviria.feelsowarm.base.util.SpUtils;

public class GuideManager {

    /**
     * Process-wide and not persisted; true from a show call until the next markSeen.
     */
    private static boolean shown;

    public static void show(FragmentManager fm, int childType, View anchorView, GuideCloseListener listener) {
        String tag = "guide";
        // Unknown types keep the "guide" tag and skip the seen check. Types 1 and 2 are gated on
        // the key that markSeen writes for type 3, while type 3 itself has no check here and shows
        // on every call.
        switch (childType) {
            case 1:
                tag = "ad_guide";
                if (isSeen("new_guide_live_key")) return;
                break;
            case 2:
                tag = "reward_guide";
                if (isSeen("new_guide_live_key")) return;
                break;
            case 3:
                tag = "mic_guide";
                break;
            case 4:
                tag = "warm_word_guide";
                if (isSeen("new_guide_warm_word")) return;
                break;
            case 5:
                tag = "release_btn_guide";
                if (isSeen("new_guide_mine_release_btn_key")) return;
                break;
            case 6:
                tag = "share_friend_guide";
                if (isSeen("new_guide_mine_share_key")) return;
                break;
            case 7:
                tag = "love_zone_guide";
                if (isSeen("new_guide_love_zone_key")) return;
                break;
        }
        NewGuideDialogFragment guideFragment = new NewGuideDialogFragment();
        guideFragment.setType(childType);
        guideFragment.setAnchorView(anchorView);
        if (listener != null) {
            guideFragment.setCloseListener(listener);
        }
        guideFragment.show(fm, tag);
        setShown(true);
    }

    public static void setShown(boolean shown) {
        GuideManager.shown = shown;
    }

    public static boolean isShown() {
        return shown;
    }

    private static boolean isSeen(String key) {
        return SpUtils.getBooleanOrDefault(key, false);
    }

    /**
     * Called from NewGuideDialogFragment.onDetach. Types 1, 2 and unknown types write no key, but
     * the flag is cleared for every type.
     */
    public static void markSeen(int childType) {
        switch (childType) {
            case 3:
                SpUtils.putBoolean("new_guide_live_key", true);
                break;
            case 4:
                SpUtils.putBoolean("new_guide_warm_word", true);
                break;
            case 5:
                SpUtils.putBoolean("new_guide_mine_release_btn_key", true);
                break;
            case 6:
                SpUtils.putBoolean("new_guide_mine_share_key", true);
                break;
            case 7:
                SpUtils.putBoolean("new_guide_love_zone_key", true);
                break;
        }
        setShown(false);
    }
}
