/*
 * Gathers device and screen facts for the app and adjusts the system bars on an Activity window.
 * Several checks reach hidden platform classes by reflection and fall back to a fixed default when
 * the lookup throws. Two separate pieces of static state cache screen-shape results. isTallScreen
 * stores its first answer in notchChecked and notchDetected. detectNotch writes notchFlag, which
 * hasNotch only reads, so detectNotch has to run first. Telephony and network lookups catch their
 * own failures and return a string rather than throwing.
 */
package com.velviria.feelsowarm.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.velviria.feelsowarm.base.core.BaseApplication;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class DeviceUtils {
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Looks up the framework's own boolean resource by name; an id of 0 means the resource
        // does not exist, and the default false is kept.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean showNavigationBar = false;
        if (id > 0) {
            showNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // Reads the qemu.hw.mainkeys system property through the hidden SystemProperties.get,
            // so that when the property is set it can override the resource value.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" forces no navigation bar and "0" forces one; any other value, including an empty
            // one, falls back to the resource.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            } else {
                hasNavigationBar = showNavigationBar;
            }
        } catch (Exception e) {
        }
        // If the reflective call throws, the result stays false even when the resource said true.
        return hasNavigationBar;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setImmersiveMode(Activity activity) {
        // On KitKat and above the sticky immersive flag lets the bars reappear briefly on a swipe
        // and hide again; older versions get the same layout flags without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hide the navigation bar
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * 设置底部导航栏透明
     *
     * @param activity activity
     */
    public static void setTransparentNavigationBar(@NonNull Activity activity) {
        // Below Lollipop the call does nothing, since setNavigationBarColor is not available
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // These layout flags let content draw behind the navigation bar, so the transparent
            // color set next shows the app's own content underneath.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission; a missing permission or service
            // throws, and the method returns an empty string, just as it does for a null id.
            String imei = telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static Pair<Integer, Integer> getScreenSize() {
        WindowManager wm = (WindowManager) BaseApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return Pair.create(0, 0);

        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the area the app can use, which may leave out system bars, unlike the
        // getRealSize call in isTallScreen; a missing window service gives (0, 0).
        wm.getDefaultDisplay().getMetrics(dm);
        return Pair.create(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Set true on the first isTallScreen call; after that, notchDetected is returned without
     * measuring again, whatever Context is passed later.
     */
    private static volatile boolean notchChecked = false;
    private static volatile boolean notchDetected = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isTallScreen(Context activity) {
        // 判断过的就不再判断了
        if (notchChecked) return notchDetected;

        // The flag is raised before measuring, so below Lollipop or with no window service the
        // cached answer stays false for the life of the process.
        notchChecked = true;
        notchDetected = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            // getRealSize includes the area under the system bars, so the ratio uses the full
            // physical panel.
            display.getRealSize(point);

            float shortSide, longSide;
            // Ordering the two sides makes the check independent of orientation.
            if (point.x < point.y) {
                shortSide = point.x;
                longSide = point.y;
            } else {
                shortSide = point.y;
                longSide = point.x;
            }
            // Example: 1080 by 2160 gives a ratio of 2.0 and counts as tall; 1080 by 1920 gives
            // about 1.78 and does not.
            if (longSide / shortSide >= 1.97f) {
                notchDetected = true;
            }
        }

        return notchDetected;
    }

    public static String getLocalIpAddress() {
        try {
            // Walks every interface and returns the first non-loopback address found, which may be
            // IPv4 or IPv6 depending on enumeration order; no match, or a SocketException, gives
            // an empty string.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {

        }

        return "";
    }

    /**
     * @Description : 获取手机型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOperatorName() {
        String operatorString = "";
        //获取手机的IMSI码
        try {
            TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null subscriber id gives "unknow"; a non-null id that matches none of the prefixes
            // leaves the empty string, and so does any exception, such as one from a missing
            // permission.
            String IMSI = telephonyManager.getSubscriberId();
            //判断移动网络运营商
            if (IMSI != null) {
                // The id is matched by prefix and maps to one of three fixed carrier labels.
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                    //中国移动
                    operatorString = "中国移动";
                } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                    //中国联通
                    operatorString = "中国联通";
                } else if (IMSI.startsWith("46003")) {
                    //中国电信
                    operatorString = "中国电信";
                }
            } else {
                operatorString = "unknow";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operatorString;
    }

    /**
     * 是否是刘海屏幕
     */
    public static boolean hasNotch() {
        // Returns only what the last detectNotch call stored; before any call it is false.
        return notchFlag;
    }

    /**
     * 是否是刘海屏幕
     */
    private static volatile boolean notchFlag = false;

    public static void detectNotch(Activity activity) {
        // On Android P and above the answer comes from the window's display cutout; before the
        // decor view is attached, getRootWindowInsets returns null and notchFlag keeps its
        // previous value instead of being reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9.0刘海屏幕适配
            View decorView = activity.getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    // Any non-empty list of cutout rectangles counts as a notch.
                    if (rects != null && rects.size() > 0) {
                        notchFlag = true;
                    }
                }
            }
        } else {
            // Android 9.0以下刘海屏幕适配
            String manufacturer = Build.MANUFACTURER;
            // Below P, each known manufacturer name, compared case-insensitively, goes to its own
            // vendor check; an empty or unknown name gives false.
            if (TextUtils.isEmpty(manufacturer)) {
                notchFlag = false;
            } else if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                notchFlag = isHuaweiNotch(activity);
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                notchFlag = isXiaomiNotch(activity);
            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                notchFlag = isOppoNotch(activity);
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                notchFlag = isVivoNotch(activity);
            } else {
                notchFlag = false;
            }
        }
    }

    private static boolean isVivoNotch(Activity activity) {
        try {
            Class ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // Invokes the static feature query by reflection with a fixed feature flag; any
            // failure prints the stack trace and returns false.
            boolean ret = (boolean) method.invoke(ftFeature, 0x00000020);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean isOppoNotch(Activity activity) {
        // Asks the package manager whether a vendor-defined system feature string is present.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean isXiaomiNotch(Activity activity) {
        int result = 0;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = Integer.TYPE;
            // Resolves the hidden SystemProperties.getInt(String, int) by reflection, so the notch
            // property can be read with a default of 0.
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = new String("ro.miui.notch");
            params[1] = new Integer(0);
            result = (Integer) getInt.invoke(SystemProperties, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the value 1 means a notch; a missing property, any other value, or a reflection
        // failure gives false.
        if (result == 1) {
            return true;
        }
        return false;
    }

    private static boolean isHuaweiNotch(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            @SuppressWarnings("unchecked")
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored; any exception
            // leaves false without logging.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {

        }
        return ret;
    }
}
