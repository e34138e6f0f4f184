package oms.mmc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 公共工具：尺寸换算、页面状态判断、配置读取、外部跳转与分享。
 *
 * Configuration values come from two places: the app.properties file in assets (read once and
 * kept), and the application's manifest meta-data.
 */
public class DensityUtils {

    private static final String TAG = "DensityUtils";
    private static final String PROPERTIES_FILE = "app.properties";
    private static Properties appProperties;

    // ------------------------------ 尺寸换算 ------------------------------

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    // ------------------------------ 页面状态 ------------------------------

    /**
     * A null context, an activity that is finishing or (API 17+) destroyed counts as finished. A
     * wrapper around an activity is judged by the activity; other contexts (application,
     * service) are never finished.
     */
    public static boolean isActivityFinished(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    public static boolean isFinishing(Context context) {
        return isActivityFinished(context);
    }

    public static boolean isActivityFinishing(Context context) {
        return isActivityFinished(context);
    }

    public static boolean isActivityDestroyed(Context context) {
        return isActivityFinished(context);
    }

    public static boolean isActivityInvalid(Context context) {
        return isActivityFinished(context);
    }

    public static boolean isContextInvalid(Context context) {
        return isActivityFinished(context);
    }

    public static boolean isInvalidContext(Context context) {
        return isActivityFinished(context);
    }

    public static boolean isContextFinishing(Context context) {
        return isActivityFinished(context);
    }

    public static boolean isActivityAlive(Context context) {
        return !isActivityFinished(context);
    }

    private static Activity findActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                break;
            }
            c = base;
        }
        return null;
    }

    // ------------------------------ 配置读取 ------------------------------

    /**
     * Value of the key in assets/app.properties, or null when the file or the key is missing.
     */
    public static synchronized String getPropertyValue(Context context, String key) {
        if (appProperties == null) {
            Properties properties = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open(PROPERTIES_FILE);
                properties.load(in);
            } catch (IOException e) {
                LogUtil.log(TAG, "没有找到 assets/" + PROPERTIES_FILE);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            appProperties = properties;
        }
        String value = appProperties.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * Value of the application's manifest meta-data, as text (numbers too), or null.
     */
    public static String getMetaDataValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMetaData(Context context, String key) {
        return getMetaDataValue(context, key);
    }

    public static String getMetaValue(Context context, String key) {
        return getMetaDataValue(context, key);
    }

    /**
     * app.properties first, then the manifest meta-data.
     */
    public static String getConfigValue(Context context, String key) {
        String value = getPropertyValue(context, key);
        if (TextUtils.isEmpty(value)) {
            value = getMetaDataValue(context, key);
        }
        return value;
    }

    public static String getString(Context context, String key) {
        return getConfigValue(context, key);
    }

    public static String getAppProperty(Context context, String key) {
        return getConfigValue(context, key);
    }

    // ------------------------------ 网络 ------------------------------

    /** 无网络 */
    public static final int NETWORK_NONE = 0;
    /** WIFI */
    public static final int NETWORK_WIFI = 1;
    /** 移动网络 */
    public static final int NETWORK_MOBILE = 2;
    /** 其他网络 */
    public static final int NETWORK_OTHER = 3;

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return getNetworkType(context) != NETWORK_NONE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    // ------------------------------ 应用与跳转 ------------------------------

    private static boolean isAppInstalled(Context context, String packageName) {
        return PackageUtils.getPackageInfo(context, packageName) != null;
    }

    public static boolean isWxInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    public static boolean isGooglePlayAvailable(Context context) {
        return isAppInstalled(context, "com.android.vending");
    }

    /**
     * Opens the URL with whatever app handles it. Returns false when nothing can open it.
     *
     * @param inBrowser true keeps the link to apps that declare themselves browsable
     */
    public static boolean openUrl(Context context, String url, boolean inBrowser) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (inBrowser) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        return startActivity(context, intent);
    }

    public static boolean openUrl(Context context, String url) {
        return openUrl(context, url, true);
    }

    /**
     * A weixin.qq.com link: opened by WeChat when it is installed, otherwise by any viewer.
     */
    public static boolean openWeixinUrl(Context context, String url, boolean inBrowser) {
        if (context != null && isWxInstalled(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.tencent.mm");
            if (startActivity(context, intent)) {
                return true;
            }
        }
        return openUrl(context, url, inBrowser);
    }

    /**
     * An .apk link is handed to the system download manager of the browser.
     */
    public static boolean downloadApk(Context context, String url) {
        return openUrl(context, url, true);
    }

    public static void openGooglePlay(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        market.setPackage("com.android.vending");
        if (!startActivity(context, market)) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName, true);
        }
    }

    /**
     * Opens this app's page in an installed app store.
     */
    public static void goToMarket(Context context) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        startActivity(context, market);
    }

    public static void share(Context context, String chooserTitle, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(context, Intent.createChooser(intent, chooserTitle));
    }

    public static void shareText(Context context, String chooserTitle, String subject, String text) {
        share(context, chooserTitle, subject, text);
    }

    private static boolean startActivity(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.log(TAG, "没有可以打开的应用: " + intent);
            return false;
        } catch (Exception e) {
            LogUtil.log(TAG, "打开失败: " + e.getMessage());
            return false;
        }
    }

    // ------------------------------ WebView UA ------------------------------

    /**
     * The user-agent suffix the maker's H5 pages read: app spell, app version, whether Google Play
     * pay is used, the online pay version (only when given) and the page version. For example
     * ("warmword", false, "200", "1.2.0", "-") gives " MMCApp/warmword/1.2.0 MMCGm/0 MMCPay/200
     * MMCNw/-".
     */
    public static String getUserAgent(Context context, String appSpell, boolean isGm, String onlinePayVersion,
                                      String version, String nwVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append(" MMCApp/").append(TextUtils.isEmpty(appSpell) ? context.getPackageName() : appSpell)
                .append('/').append(TextUtils.isEmpty(version) ? PackageUtils.getVersionName(context) : version);
        sb.append(" MMCGm/").append(isGm ? 1 : 0);
        if (!TextUtils.isEmpty(onlinePayVersion)) {
            sb.append(" MMCPay/").append(onlinePayVersion);
        }
        if (!TextUtils.isEmpty(nwVersion)) {
            sb.append(" MMCNw/").append(nwVersion);
        }
        return sb.toString();
    }

    public static String buildWebUrl(Context context, String appSpell, boolean isGm, String onlinePayVersion,
                                     String version, String nwVersion) {
        return getUserAgent(context, appSpell, isGm, onlinePayVersion, version, nwVersion);
    }

    // ------------------------------ 文本 ------------------------------

    /**
     * Appends the text with every span covering exactly the appended part. Null text appends
     * nothing.
     */
    public static void appendSpans(SpannableStringBuilder builder, CharSequence text, Object... spans) {
        if (text == null) {
            return;
        }
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        if (spans != null) {
            for (Object span : spans) {
                builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
