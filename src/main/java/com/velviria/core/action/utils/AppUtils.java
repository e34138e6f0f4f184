package com.velviria.core.action.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.velviria.core.action.model.AppInfo;

import java.io.File;

import oms.mmc.util.LogUtil;

/**
 * Helpers for the pushed app download: install state, files and the install step.
 */
public class AppUtils {

    private static final String TAG = "actionTestLog";

    /**
     * True when the app is not installed, or installed with a lower version code than offered.
     */
    public static boolean shouldDownload(Context context, AppInfo app) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(app.packageName, 0);
            return info.versionCode < app.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * The offered app is already there: open it.
     */
    public static void handleInstalledApp(Context context, AppInfo app) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Size of the files in the folder (and its subfolders) in whole megabytes.
     */
    public static long getDirSize(File dir) {
        return bytesOf(dir) / (1024L * 1024L);
    }

    private static long bytesOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += bytesOf(child);
            }
        }
        return total;
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void clearDir(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDir(child);
            }
            if (!child.delete()) {
                LogUtil.log(TAG, "删除失败: " + child);
            }
        }
    }

    /**
     * The last path segment without query or fragment, e.g. "http://h/a/b.png?x=1" gives "b.png";
     * empty for an empty url.
     */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The address the system installer reads the apk from. From Android 7 on, a file: URI handed to
     * another app throws, so it is the app's FileProvider content: URI (folders in
     * res/xml/install_apk_paths.xml), read under a read grant; earlier installers read only file: URIs.
     */
    public static Uri getApkUri(Context context, File apk) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
    }

    /**
     * Opens the system installer for the downloaded apk.
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getApkUri(context, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.log(TAG, "打开安装界面失败: " + e.getMessage());
        }
    }
}
