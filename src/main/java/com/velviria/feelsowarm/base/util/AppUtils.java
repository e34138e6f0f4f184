/*
 * Static helpers that read package and manifest data, start system screens, and walk Context
 * objects. getNetChannel and getAppName read through the PackageManager of the Context passed in,
 * while isPackageInstalled always uses the application from BaseApplication. The openAppMarket and
 * openNotificationSettings methods build an Intent and start it on the given context;
 * openAppMarket catches a missing handler. The method findActivity unwraps wrapped contexts down
 * to an Activity, and isContextValid rejects null contexts and destroyed activities.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.core.BaseApplication;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

public class AppUtils {
    /**
     * 获取渠道号 从AndroidManifest.xml里拿到NET_CHANNEL
     */
    public static String getNetChannel(Context context) {
        // The value from DensityUtils wins whenever it is non-empty; the PackageManager lookup
        // below runs only when it returns null or "".
        String channel = DensityUtils.getMetaValue(context, "NET_CHANNEL");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        String metaDataChannel = null;
        try {
            // GET_META_DATA is required, otherwise metaData on the returned ApplicationInfo is not
            // filled in; a missing key yields the null default.
            metaDataChannel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("NET_CHANNEL", null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays null if the package name cannot be resolved or the key is absent, so callers must
        // handle a null channel.
        return metaDataChannel;
    }

    /**
     * 得到应用名称
     *
     * @param context Context
     * @return 应用名称 , 异常时候返回null
     */
    public static String getAppName(Context context) {

        if (context == null) {
            return null;
        }

        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }
            // Flags of 0 suffice because only the label is read; any exception thrown here makes
            // the method return null rather than propagate.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public static String getVersionName() {
        return "1.1.7";
    }

    public static String getProductId() {
        return "888888";
    }

    public static String getVersion() {
        String version = "";
        if (TextUtils.isEmpty(version)) {
            return getVersionName();
        }
        return version;
    }

    /**
     * 跳转至应用市场
     */
    public static void openAppMarket(Context context) {
        if (context == null) {
            return;
        }
        // A market details URI for the app's own package; if no installed activity handles it, the
        // exception is only printed and nothing opens.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否已安装该包应用
     */
    private static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // The check always goes through the application's PackageManager, so it needs no caller
        // context.
        PackageManager pm = BaseApplication.getApplication().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // NameNotFoundException is the normal "not installed" result and maps to false.
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * 返回微信是否安装(APP版本)
     */
    public static boolean isWeChatInstalled() {
        return isPackageInstalled("com.tencent.mm");
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        try {
            // Extras are filled in under both the platform keys and the plain "app_package" and
            // "app_uid" keys.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            //打开失败时，改为打开应用详情设置
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The catch reuses the same Intent, so the extras set above travel along with the
            // app-details action and package URI.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    /**
     * 从Context中查找到Activity。
     * Invalid 返回Null
     */
    @Nullable
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }

        Context activityResult = context;
        // Each pass replaces the context with its base context, so an Activity wrapped in several
        // ContextWrapper layers is still found; the loop stops at the first Activity, at a null
        // base, or at a context that is not a ContextWrapper.
        while (activityResult != null && !(activityResult instanceof Activity)
                && ContextWrapper.class.isInstance(activityResult)) {
            ContextWrapper wrapper = ContextWrapper.class.cast(activityResult);
            activityResult = wrapper.getBaseContext();
        }

        if (activityResult instanceof Activity) {
            return (Activity) activityResult;
        }
        return null;
    }

    /**
     * 判断Context是否有效
     */
    public static boolean isContextValid(@Nullable Context context) {

        if (context == null) {
            LogUtil.log("isValidActivityFromContext : context == null");
            return false;
        }

        // An Application context lives as long as the process, so it is reported valid without
        // further checks.
        if (context instanceof Application) {
            LogUtil.logInfo("Context is application");
            return true;
        }

        // Only an Activity that reports isDestroyed is rejected; an Activity that is merely
        // finishing, or any other context type, falls through to true.
        boolean activityInvalid = context instanceof Activity && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ((Activity) context).isDestroyed());
        if (activityInvalid) {
            return false;
        }

        return true;
    }

}
