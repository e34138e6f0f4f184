package oms.mmc.permissionshelper.callback;

import android.app.Activity;

import oms.mmc.permissionshelper.model.StringPair;

/**
 * A permission callback that explains denied permissions in a dialog before onFinalDeniedAfter.
 */
public abstract class PermissionDeniedCallback extends PermissionCallback {

    public PermissionDeniedCallback(Activity activity, StringPair[] pairs) {
        super(activity, pairs);
    }
}
