package oms.mmc.permissionshelper.callback;

import android.app.Activity;

import java.util.List;

import oms.mmc.permissionshelper.model.StringPair;

/**
 * A permission callback with the explanation dialog whose final-denied step does nothing unless
 * overridden.
 */
public abstract class DefaultPermissionCallback extends PermissionCallback {

    public DefaultPermissionCallback(Activity activity, StringPair[] pairs) {
        super(activity, pairs);
    }

    @Override
    public void onFinalDeniedAfter(List<String> deniedPermissions) {
    }
}
