/*
 * Static helpers that check runtime permissions through ContextCompat and ask for them through
 * PermissionHelper only when something is missing, with one rationale pair per permission. Results
 * go back through a BaseCallBack or an OrderAsync.OnDataCallBack as true or false. A permission
 * that is already granted is answered at once without a prompt. The phone-state and
 * all-permissions paths also call BaseApplication.initUmeng.
 */
package com.velviria.feelsowarm.base.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.velviria.feelsowarm.base.alert.TipDialog;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.plat.base.R;

import java.util.List;

import oms.mmc.pay.OrderAsync;
import oms.mmc.permissionshelper.PermissionHelper;
import oms.mmc.permissionshelper.callback.PermissionCallback;
import oms.mmc.permissionshelper.model.StringPair;

public class PermissionRequester {

    public static void requestRecordAudioPermission(FragmentActivity activity, BaseCallBack<Boolean> callback) {
        // Storage is checked only when audio is already granted; if audio is missing, the request
        // covers both permissions anyway.
        boolean needRecordAudio = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED;
        boolean needWriteExternalStorage = false;
        if (!needRecordAudio) {
            needWriteExternalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
        }
        // When both are granted, the callback gets true at once with no prompt.
        if (!needRecordAudio && !needWriteExternalStorage) {
            callback.call(true);
            return;
        }


        final StringPair[] stringPairs = new StringPair[]{
                new StringPair(activity, R.string.listen_permission_audio_name, R.string.base_permission_audio_desc)
        };
        PermissionHelper.requestPermissions(activity, new PermissionCallback(activity, stringPairs) {
            @Override
            public void onFinalDeniedAfter(List<String> deniedList) {
                // A final denial shows a tip dialog and does not call the callback, so callers
                // hear only of success.
                TipDialog.create(activity).setContentText("没有相关权限").show();
            }

            @Override
            public void onGranted() {
                callback.call(true);
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(FragmentActivity activity, OrderAsync.OnDataCallBack<Boolean> callback) {
        // The callback may be null on every path here; a null callback just skips the report.
        boolean need = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
        if (!need) {
            if (callback != null) {
                callback.onCallBack(true);
            }
            return;
        }

        final StringPair[] stringPairs = new StringPair[]{
                new StringPair(activity, R.string.base_permission_storage_name, R.string.base_permission_storage_desc)
        };
        PermissionHelper.requestPermissions(activity, new PermissionCallback(activity, stringPairs) {
            @Override
            public void onFinalDeniedAfter(List<String> deniedList) {
                if (callback != null) {
                    callback.onCallBack(false);
                }
            }

            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onCallBack(true);
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    public static void requestReadStoragePermission(FragmentActivity activity, OrderAsync.OnDataCallBack<Boolean> callback) {
        // Here the flag is true when the permission is already granted, so that case reports true
        // at once. This helper expects a non-null callback on every path.
        boolean need = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (need) {
            callback.onCallBack(true);
            return;
        }
        final StringPair[] stringPairs = new StringPair[]{
                new StringPair(activity, R.string.base_permission_storage_name, R.string.base_permission_storage_desc)
        };
        PermissionHelper.requestPermissions(activity, new PermissionCallback(activity, stringPairs) {
            @Override
            public void onFinalDeniedAfter(List<String> deniedList) {
                callback.onCallBack(false);
            }

            @Override
            public void onGranted() {
                callback.onCallBack(true);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestReadPhoneStatePermission(FragmentActivity activity, OrderAsync.OnDataCallBack<Boolean> callback) {
        // With a null activity, the check uses the application context from ApplicationHolder.
        boolean need = ContextCompat.checkSelfPermission(activity == null ? ApplicationHolder.getContext() : activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED;
        if (!need) {
            // initUmeng runs only on this already-granted path; the grant and denial callbacks
            // below do not call it.
            BaseApplication.initUmeng();
            if (callback != null) {
                callback.onCallBack(true);
            }
            return;
        }

        final StringPair[] stringPairs = new StringPair[]{
                new StringPair(activity, R.string.base_permission_read_phone_state_name, R.string.base_permission_read_phone_state_desc)
        };
        PermissionHelper.requestPermissions(activity, new PermissionCallback(activity, stringPairs) {
            @Override
            public void onFinalDeniedAfter(List<String> deniedList) {
                if (callback != null) {
                    callback.onCallBack(false);
                }
            }

            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onCallBack(true);
                }
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Returns true at the first denied permission, and false when all are granted or the list is
     * null or empty. For example, phone state granted and storage denied returns true without
     * checking audio or camera.
     */
    private static boolean hasMissingPermission(FragmentActivity activity, String... permissions) {
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void requestAllPermissions(FragmentActivity activity, OrderAsync.OnDataCallBack<Boolean> callback) {
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
        };
        // A single missing permission triggers a request that passes all four permissions to
        // PermissionHelper.
        boolean needPermission = hasMissingPermission(activity, permissions);
        if (!needPermission) {
            BaseApplication.initUmeng();
            if (callback != null) {
                callback.onCallBack(true);
            }
            return;
        }

        // One rationale pair per requested permission, in the same order as the permissions array.
        final StringPair[] stringPairs = new StringPair[]{
                new StringPair(activity, R.string.base_permission_read_phone_state_name, R.string.base_permission_read_phone_state_desc),
                new StringPair(activity, R.string.base_permission_storage_name, R.string.base_permission_storage_desc),
                new StringPair(activity, R.string.listen_permission_audio_name, R.string.base_permission_audio_desc),
                new StringPair(activity, R.string.mine_permission_name_camera, R.string.mine_permission_desc_camera)
        };
        PermissionHelper.requestPermissions(activity, new PermissionCallback(activity, stringPairs) {
            @Override
            public void onFinalDeniedAfter(List<String> deniedList) {
                // initUmeng runs on every outcome of this method: already granted, granted after
                // the prompt, or finally denied. On denial it runs before the callback, and on
                // grant it runs after it.
                BaseApplication.initUmeng();
                if (callback != null) {
                    callback.onCallBack(false);
                }
            }

            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onCallBack(true);
                }
                BaseApplication.initUmeng();
            }
        }, permissions);
    }
}
