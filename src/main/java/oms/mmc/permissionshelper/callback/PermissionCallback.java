/*
 * Turns a permission result into caller actions. When nothing was denied, onGranted runs.
 * Otherwise onDenied may show a DeniedDialog built from the name/description pairs and then hands
 * the denied list to onFinalDeniedAfter. Both dialog buttons and the no-dialog path end in
 * onFinalDeniedAfter with the same list.
 */
package oms.mmc.permissionshelper.callback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

import oms.mmc.permissionshelper.R;
import oms.mmc.permissionshelper.dialog.DeniedDialog;
import oms.mmc.permissionshelper.model.StringPair;

/**
 * Result of a permission request. The caller gives the names and descriptions of the permissions
 * it asks for; when some are denied, a dialog explains them and offers the app's settings page,
 * and onFinalDeniedAfter then gets the denied permissions.
 */
public abstract class PermissionCallback implements IFinalDeniedAfterAction {

    protected final Activity activity;
    /**
     * May be null or hold null entries; describePermissions skips both, and an empty result means
     * no dialog is shown.
     */
    protected final StringPair[] pairs;

    public PermissionCallback(Activity activity, StringPair[] pairs) {
        this.activity = activity;
        this.pairs = pairs;
    }

    /**
     * Called by PermissionDelegateFragment when every requested permission is granted, or at once
     * when no runtime check is needed.
     */
    public abstract void onGranted();

    public void onDenied(final List<String> deniedPermissions) {
        CharSequence content = describePermissions();
        // With no usable activity or nothing to describe, the dialog is skipped and
        // onFinalDeniedAfter runs right away.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(content)) {
            onFinalDeniedAfter(deniedPermissions);
            return;
        }
        final DeniedDialog dialog = new DeniedDialog(activity);
        dialog.setTitle(activity.getString(R.string.oms_mmc_permission_denied_title));
        dialog.setContent(content);
        dialog.setOkText(activity.getString(R.string.oms_mmc_permission_go_setting));
        dialog.setCancelText(activity.getString(R.string.oms_mmc_permission_cancel));
        dialog.setOnDialogClickListener(new DeniedDialog.OnDialogClickListener() {
            @Override
            public void onClickOk() {
                dialog.dismiss();
                // Opens this app's details page in system settings, addressed by a package URI
                // built from the package name.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                // A failed start is swallowed so onFinalDeniedAfter still runs; it runs as soon as
                // settings is launched, not when the user comes back.
                try {
                    activity.startActivity(intent);
                } catch (Exception ignored) {
                }
                onFinalDeniedAfter(deniedPermissions);
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
                onFinalDeniedAfter(deniedPermissions);
            }
        });
        dialog.show();
    }

    /**
     * One line "name：description" per permission that has a name.
     */
    protected CharSequence describePermissions() {
        // The text covers the pairs given at construction and does not look at the denied list.
        // Example: pairs Camera/"Take photos", Storage/"Storage" and null give "Camera：Take
        // photos" and "Storage" on two lines, since a description equal to its name is left out.
        StringBuilder sb = new StringBuilder();
        if (pairs != null) {
            for (StringPair pair : pairs) {
                if (pair == null || TextUtils.isEmpty(pair.getName())) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(pair.getName());
                if (!TextUtils.isEmpty(pair.getDescription()) && !pair.getDescription().equals(pair.getName())) {
                    sb.append('：').append(pair.getDescription());
                }
            }
        }
        return sb;
    }
}
