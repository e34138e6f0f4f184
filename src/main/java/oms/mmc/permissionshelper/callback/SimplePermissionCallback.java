package oms.mmc.permissionshelper.callback;

import android.app.Activity;

import java.util.List;

import oms.mmc.permissionshelper.model.StringPair;

/**
 * A permission callback without the explanation dialog: denied permissions go straight to
 * onFinalDeniedAfter.
 */
public abstract class SimplePermissionCallback extends PermissionCallback {

    public SimplePermissionCallback(Activity activity, StringPair[] pairs) {
        super(activity, pairs);
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        onFinalDeniedAfter(deniedPermissions);
    }
}
