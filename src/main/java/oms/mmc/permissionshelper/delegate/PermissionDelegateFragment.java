/*
 * Runs runtime permission requests and routes each result to the callback that asked.
 * checkAndRequest gives each request a fresh code and stores it with its callback and a
 * check-and-request action; the action runs now if the fragment is attached, otherwise on attach.
 * The action asks only for ungranted permissions, or reports granted and drops its entry.
 * onRequestPermissionsResult finds the entry by code, splits out the denied permissions, calls the
 * callback and removes the entry. onDetach discards pending entries and listeners.
 */
package oms.mmc.permissionshelper.delegate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SparseArrayCompat;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.permissionshelper.model.PermissionRequest;
import oms.mmc.permissionshelper.callback.PermissionCallback;
import oms.mmc.permissionshelper.lifecycle.adapter.EmptyLifecycleListener;
import oms.mmc.permissionshelper.lifecycle.base.LifecycleFragment;
import oms.mmc.permissionshelper.util.PermissionUtils;

public class PermissionDelegateFragment extends LifecycleFragment {

    /**
     * Requests from this fragment take codes counting up from this one, one code per request, so a
     * result reaches only the request that asked.
     */
    private static final int REQUEST_CODE_PERMISSION_WITHOUT_FRAGMENT = 290;
    /**
     * Post-incremented per request: the first gets 290, the next 291, and so on for the fragment's
     * lifetime.
     */
    private int nextRequestCode = REQUEST_CODE_PERMISSION_WITHOUT_FRAGMENT;

    /**
     * Keyed by each request's code.
     */
    private SparseArrayCompat<PermissionRequest> requests = new SparseArrayCompat<>();

    public static PermissionDelegateFragment newInstance() {
        return new PermissionDelegateFragment();
    }

    /**
     * Pending requests are dropped, so results arriving later find no entry and reach no callback;
     * a waiting attach listener is dropped too.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        clearRequests();
        getDispatcher().removeAllListener();
    }

    /**
     * The action runs at once on an attached fragment; on a new one it waits for the attach,
     * because requestPermissions needs an attached fragment; the listener removes itself so it
     * runs once.
     */
    private void register(final int requestCode, final PermissionRequest request) {
        // Stored before the action runs, because the action's own cleanup and the result handler
        // both look the request up here.
        requests.put(requestCode, request);
        if (isAdded()) {
            request.getAction().run();
            return;
        }
        getDispatcher().addActivityListener(new EmptyLifecycleListener() {

            @Override
            public void onAttach() {
                super.onAttach();
                // Looks the request up by code at attach time rather than using the captured one.
                requests.get(requestCode).getAction().run();
                getDispatcher().removeActivityListener(this);
            }
        });
    }

    private void unregister(int requestCode) {
        requests.remove(requestCode);
    }

    private void clearRequests() {
        if (requests != null && requests.size() > 0) {
            requests.clear();
        }
    }

    public void checkAndRequest(final Context context, final PermissionCallback callback, final String[] permissions) {
        // Below the runtime-permission level the callback hears granted at once and no code is
        // consumed.
        if (!PermissionUtils.needsRuntimePermission(context)) {
            callback.onGranted();
            return;
        }
        final int requestCode = nextRequestCode++;
        register(requestCode, PermissionRequest.builder().setCallback(callback)
                .setAction(new Runnable() {

                    @Override
                    public void run() {
                        List<String> permissionList = new ArrayList<>();
                        // Example: with CAMERA already granted and RECORD_AUDIO not, only
                        // RECORD_AUDIO is requested, so the result arrays hold only it.
                        for (String permission : permissions) {
                            int grant = ContextCompat.checkSelfPermission(context, permission);
                            if (grant != PackageManager.PERMISSION_GRANTED) {
                                permissionList.add(permission);
                            }
                        }
                        if (permissionList.size() > 0) {
                            requestPermissions(permissionList.toArray(new String[0]), requestCode);
                        } else {
                            // No request goes out, so no result will remove the entry. It is found
                            // by action identity and removed, scanning backwards so removeAt does
                            // not shift unvisited entries.
                            for (int i = requests.size() - 1; i >= 0; i--) {
                                if (requests.valueAt(i).getAction() == this) {
                                    requests.removeAt(i);
                                }
                            }
                            if (callback != null) {
                                callback.onGranted();
                            }
                        }
                    }
                }).build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays; then no callback runs and the request
        // stays registered.
        if (grantResults.length > 0 && requests != null && requests.size() > 0) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.keyAt(i) != requestCode) continue;
                PermissionRequest item = requests.valueAt(i);
                PermissionCallback callback = item.getCallback();
                List<String> deniedPermissions = new ArrayList<>();
                // permissions and grantResults are parallel arrays, so index j pairs a name with
                // its result; permissions already granted before asking are not in them.
                for (int j = 0; j < grantResults.length; j++) {
                    int result = grantResults[j];
                    String permission = permissions[j];
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    callback.onGranted();
                } else {
                    callback.onDenied(deniedPermissions);
                }
                // Removing inside the backward scan is fine; codes are unique keys, so at most one
                // entry matches.
                unregister(requestCode);
            }
        }
    }
}
