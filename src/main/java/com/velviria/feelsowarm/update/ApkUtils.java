package com.velviria.feelsowarm.update;

import android.content.pm.PackageManager;

import com.velviria.core.action.utils.AppUtils;
import com.velviria.feelsowarm.base.core.ApplicationHolder;

import java.io.File;

/**
 * The APK an update prompt hands on to. An update already saved in the Download folder (by an
 * earlier tap on the download button) is opened from there, so it installs without being
 * downloaded again.
 */
public class ApkUtils {

    /**
     * The installer's address for the APK saved at apkPath (AppUtils.getApkUri) when a complete APK
     * lies there (one the package manager can read), otherwise null, and the remote address set
     * before stays (see UpdateManager.setDownloadUrl).
     */
    public static String getDownloadUrl(String apkPath) {
        File apk = new File(apkPath);
        if (!apk.isFile() || apk.length() == 0) {
            return null;
        }
        // A partial or broken download is not an archive the package manager can read.
        PackageManager pm = ApplicationHolder.getContext().getPackageManager();
        if (pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0) == null) {
            return null;
        }
        return AppUtils.getApkUri(ApplicationHolder.getContext(), apk).toString();
    }
}
