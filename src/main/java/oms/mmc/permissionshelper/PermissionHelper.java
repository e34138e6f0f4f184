/*
 * Static entry points that send permission requests from a FragmentActivity or a support Fragment
 * to the PermissionDelegateFragment that DelegateManager gives for the host activity. That
 * delegate checks and requests the permissions and reports to the callback. The vararg overloads
 * first merge their arguments into one array and then take the array path.
 */
package oms.mmc.permissionshelper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import oms.mmc.permissionshelper.callback.PermissionCallback;
import oms.mmc.permissionshelper.delegate.DelegateManager;
import oms.mmc.permissionshelper.delegate.PermissionDelegateFragment;

/**
 * <p>
 * Facade接口 用于权限请求。
 * <p>
 *
 * @see {@link PermissionCallback}
 */
public class PermissionHelper {

    /**
     * 在Activity里面请求权限
     *
     * @param activity   Activity
     * @param callback   {@link PermissionCallback}
     * @param permission 权限数组
     */
    public static void requestPermissions(FragmentActivity activity, PermissionCallback callback, String[] permission) {
        PermissionDelegateFragment permissionsListener = getDelegate(activity);
        // When the manager gives no delegate, the request is dropped and the callback is never
        // called.
        if (permissionsListener != null) {
            permissionsListener.checkAndRequest(activity, callback, permission);
        }
    }

    /**
     * 在Fragment里面请求权限
     *
     * @param fragment   Fragment
     * @param callback   {@link PermissionCallback}
     * @param permission 权限数组
     */
    public static void requestPermissions(Fragment fragment, PermissionCallback callback, String[] permission) {
        FragmentActivity activity = fragment.getActivity();
        // A Fragment that is detached or whose activity is finishing makes the call return
        // silently, without invoking the callback.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PermissionDelegateFragment permissionsListener = getDelegate(activity);
        if (permissionsListener != null) {
            permissionsListener.checkAndRequest(activity, callback, permission);
        }
    }

    /**
     * Same as the array form, for permissions listed one by one.
     */
    public static void requestPermissions(FragmentActivity activity, PermissionCallback callback, String permission, String... morePermissions) {
        requestPermissions(activity, callback, join(permission, morePermissions));
    }

    public static void requestPermissions(Fragment fragment, PermissionCallback callback, String permission, String... morePermissions) {
        requestPermissions(fragment, callback, join(permission, morePermissions));
    }

    /**
     * Puts first at index 0 and copies rest after it. For example, ("A", ["B","C"]) gives
     * ["A","B","C"], and empty varargs give a one-element array. An explicit null for rest throws
     * NullPointerException at rest.length.
     */
    private static String[] join(String first, String[] rest) {
        String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    private static PermissionDelegateFragment getDelegate(FragmentActivity activity) {
        return DelegateManager.getInstance().obtainFragment(activity);
    }

}
