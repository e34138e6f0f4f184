/*
 * Receives the names of denied permissions once denial handling has finished.
 */
package oms.mmc.permissionshelper.callback;

import java.util.List;

public interface IFinalDeniedAfterAction {

    void onFinalDeniedAfter(List<String> deniedPermissions);
}
