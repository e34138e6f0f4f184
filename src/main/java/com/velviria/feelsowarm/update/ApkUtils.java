package com.velviria.feelsowarm.update;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.velviria.feelsowarm.base.core.ApplicationHolder;

import java.io.File;

/**
 * The APK an update prompt hands on to. An update already saved in the Download folder (by an
 * earlier tap on the download button) is opened from there, so it installs without being
 * downloaded again.
 */
public class ApkUtils {

    /**
     * The address for the APK saved at apkPath when a complete APK lies there (one the package
     * manager can read), otherwise null, and the remote address set before stays (see
     * UpdateManager.setDownloadUrl). From Android 7 on it is the app's FileProvider content: URI,
     * as a file: URI handed to the installer throws there; before, its file: URI.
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
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(ApplicationHolder.getContext(), ApplicationHolder.getContext().getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk)).toString();
    }
}
