/*
 * Warns the user that playback will use a non-Wi-Fi network, either as a long toast or as a modal
 * dialog. Both warnings depend on a preference under NetWorkToast_ that defaults to true.
 * showIfNeeded shows the toast at most once per process, using one static flag. tryShow shows the
 * dialog at most once, using a separate static flag, and returns whether it did. In the dialog,
 * ticking the check turns the preference off, and the pause and proceed buttons pass 19 and 18 to
 * the caller's listener before closing it.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.plat.base.R;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.PreferenceUtils;

/**
 *
 * 网络流量提示
 */
public class TrafficPromptHelper {


    private static boolean finished;
    private static boolean trafficPromptLocked;

    public static void showIfNeeded() {
        if (finished) return;
        // The flag is set only after the toast shows, so a call made on Wi-Fi or while offline
        // still allows a later toast.
        if (isNetworkToastEnabled() && NetworkUtil.isNetworkAvailable() && !NetworkUtil.isWifi()) {
            ToastUtils.getInstance().showLong(BaseApplication.getApplication(),R.string.use_flow_play);
            finished = true;
        }
    }

    public static boolean tryShow(Activity activity, PublicItemClickListener listener) {
        if (trafficPromptLocked) {
            return false;
        }
        if (isNetworkToastEnabled() && NetworkUtil.isNetworkAvailable() && !NetworkUtil.isWifi()) {
            showTrafficPrompt(activity, listener);
            // Locks after showing, so later calls return false even if the network is still
            // metered.
            trafficPromptLocked = true;
            return true;
        }
        return false;
    }

    private static void showTrafficPrompt(Activity activity, final PublicItemClickListener listener) {
        AlertDialog trafficPromptDialog = new AlertDialog.Builder(activity, R.style.base_no_margin_dialog_theme).create();
        trafficPromptDialog.show();
        Window window = trafficPromptDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams attrs = window.getAttributes();
        // Fixes the dialog width at 280dp, converted to pixels for the device density.
        attrs.width = DensityUtils.dp2px(activity.getApplicationContext(),280F);
        window.setAttributes(attrs);
        window.setContentView(R.layout.base_dialog_traffic_prompt);
        // Back press and outside touches don't cancel it, so only the pause and proceed buttons
        // close it.
        trafficPromptDialog.setCancelable(false);

        final ImageView checkIcon = window.findViewById(R.id.base_dialog_traffic_prompt_icon_check);

        final View.OnClickListener checkBtnClickListener = v -> onCheckToggled(checkIcon,v);

        checkIcon.setOnClickListener(checkBtnClickListener);
        // The text view tv_3 shares the icon's listener, so tapping either one toggles the same
        // check.
        window.findViewById(R.id.tv_3).setOnClickListener(checkBtnClickListener);

        View pausePlayBtn = window.findViewById(R.id.base_dialog_traffic_prompt_pause);
        pausePlayBtn.setOnClickListener(
                v -> onPauseClicked(listener, trafficPromptDialog, v));

        View proceedPlayBtn = window.findViewById(R.id.base_dialog_traffic_prompt_proceed);
        proceedPlayBtn.setOnClickListener(
                v -> onProceedClicked(listener, trafficPromptDialog, v));

    }

    private static void onCheckToggled(ImageView checkIcon,View v) {
        // The icon's selected state holds the check: ticked shows the checked image and disables
        // future prompts, and unticked clears the image and enables them again.
        checkIcon.setSelected(!checkIcon.isSelected());
        if (checkIcon.isSelected()) {
            checkIcon.setImageResource(R.drawable.base_icon_checked);
        } else {
            checkIcon.setImageDrawable(null);
        }
        setNetworkToastEnabled(!checkIcon.isSelected());
    }

    private static void onPauseClicked(PublicItemClickListener listener, AlertDialog dialog, View v) {
        // Passes a null view and code 19, and the listener gives the code its meaning.
        listener.onClick(null, 19);
        dialog.cancel();
    }

    private static void onProceedClicked(PublicItemClickListener listener, AlertDialog dialog, View v) {
        // Passes a null view and code 18, then closes the dialog just as pause does.
        listener.onClick(null, 18);
        dialog.cancel();
    }

    public static void setNetworkToastEnabled(boolean enabled) {
        PreferenceUtils.putValue(BaseApplication.getApplication(), "NetWorkToast_", enabled);
    }


    /**
     * Defaults to true while the key has never been written, so prompts stay on until the user
     * ticks the check.
     */
    public static boolean isNetworkToastEnabled() {
        return (boolean) PreferenceUtils.getValue(BaseApplication.getApplication(), "NetWorkToast_", true);
    }

}
