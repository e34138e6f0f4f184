package oms.mmc.permissionshelper.callback;

import java.util.List;

/**
 * onGranted runs when nothing is denied, otherwise onDenied with the denied names.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
