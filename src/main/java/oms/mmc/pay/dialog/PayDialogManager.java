package oms.mmc.pay.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.velviria.sdk_pay.R;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.DensityUtils;

/**
 * The dialogs of the pay screen: progress while a request runs, the retry prompt when loading
 * failed, and the permission hint. It keeps track of what it shows so the screen can close them
 * together.
 */
public class PayDialogManager {

    private final Activity activity;
    private final List<ProgressDialog> progressDialogs = new ArrayList<>();
    private final List<Dialog> promptDialogs = new ArrayList<>();

    public PayDialogManager(Activity activity) {
        this.activity = activity;
    }

    public ProgressDialog showProgress(int messageRes) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(messageRes));
        dialog.setCancelable(false);
        if (!DensityUtils.isActivityFinished(activity)) {
            dialog.show();
        }
        progressDialogs.add(dialog);
        return dialog;
    }

    public void dismissProgress(ProgressDialog dialog) {
        if (dialog == null) {
            return;
        }
        progressDialogs.remove(dialog);
        dismiss(dialog);
    }

    /**
     * Retry loads again; giving up closes the pay screen, which cannot go on without the data.
     */
    public void showRetryAddOrderDialog(final OnClickListener listener) {
        if (DensityUtils.isActivityFinished(activity)) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.com_velviria_pay_tips)
                .setMessage(R.string.com_velviria_pay_retry_message)
                .setCancelable(false)
                .setPositiveButton(R.string.com_velviria_pay_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                })
                .setNegativeButton(R.string.com_velviria_pay_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .create();
        promptDialogs.add(dialog);
        dialog.show();
    }

    /**
     * Tells the user the phone-state permission is needed and offers the app's settings page.
     */
    public void showPermissionTip() {
        if (DensityUtils.isActivityFinished(activity)) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.com_velviria_pay_tips)
                .setMessage(R.string.com_velviria_pay_permission_tip)
                .setPositiveButton(R.string.com_velviria_pay_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        try {
                            activity.startActivity(intent);
                        } catch (Exception ignored) {
                        }
                    }
                })
                .setNegativeButton(R.string.com_velviria_pay_cancel, null)
                .create();
        promptDialogs.add(dialog);
        dialog.show();
    }

    /**
     * Closes the prompt dialogs (retry, permission).
     */
    public void closeAll() {
        for (Dialog dialog : promptDialogs) {
            dismiss(dialog);
        }
        promptDialogs.clear();
    }

    /**
     * Closes every dialog this manager shows, progress included.
     */
    public void dismissAll() {
        for (ProgressDialog dialog : progressDialogs) {
            dismiss(dialog);
        }
        progressDialogs.clear();
        closeAll();
    }

    private void dismiss(Dialog dialog) {
        if (dialog.isShowing() && !DensityUtils.isActivityFinished(activity)) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window is already gone
            }
        }
    }

    public interface OnClickListener {
        void onClick();
    }
}
