package oms.mmc.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志工具类
 *
 * Debug, info and plain log lines are written only in debug mode (setDebugMode, which
 * MMCApplication sets from the signature check). Errors are always written; with error saving on
 * and an error directory set, logError also keeps the report as a file in that directory, which
 * UmengAgent.reportCachedErrors uploads and deletes later.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "MMCLog";

    /** 调试开关，三个名字是同一个状态，由 setDebugMode 一起设置 */
    public static boolean DEBUG = false;
    public static boolean debugMode = false;
    public static boolean debug = false;

    private static boolean saveErrorEnabled = false;
    private static String errorDir;

    public static void setDebugMode(boolean value) {
        DEBUG = value;
        debugMode = value;
        debug = value;
    }

    public static void setSaveErrorEnabled(boolean enabled) {
        saveErrorEnabled = enabled;
    }

    public static void setErrorDir(String dir) {
        errorDir = dir;
    }

    /**
     * Empty until initCrashReporting has set a directory.
     */
    public static String getErrorDir() {
        return errorDir == null ? "" : errorDir;
    }

    // ------------------------------ debug level ------------------------------

    public static void log(Object msg) {
        if (DEBUG) {
            Log.d(DEFAULT_TAG, String.valueOf(msg));
        }
    }

    public static void log(Object tag, Object msg) {
        if (DEBUG) {
            Log.d(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void log(String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(DEFAULT_TAG, String.valueOf(msg), tr);
        }
    }

    public static void log(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(tagOf(tag), String.valueOf(msg), tr);
        }
    }

    public static void d(Object msg) {
        log(msg);
    }

    public static void d(Object tag, Object msg) {
        log(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(Object msg) {
        log(msg);
    }

    public static void debug(Object tag, Object msg) {
        log(tag, msg);
    }

    public static void print(Object msg) {
        log(msg);
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void logTagged(String tag, String msg) {
        log(tag, msg);
    }

    public static void logDetail(String msg) {
        log(msg);
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    public static void logMessage(String tag, String msg) {
        log(tag, msg);
    }

    public static void logDebugException(String tag, String msg, Throwable tr) {
        log(tag, msg, tr);
    }

    // ------------------------------ info level ------------------------------

    public static void info(Object msg) {
        if (DEBUG) {
            Log.i(DEFAULT_TAG, String.valueOf(msg));
        }
    }

    public static void info(Object tag, Object msg) {
        if (DEBUG) {
            Log.i(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * Always written, debug mode or not: used for setup hints such as missing configuration.
     */
    public static void printLog(String tag, String msg) {
        Log.w(tagOf(tag), String.valueOf(msg));
    }

    // ------------------------------ error level ------------------------------

    public static void error(Object msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void error(Object tag, Object msg) {
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tagOf(tag), String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String msg, String detail) {
        Log.e(DEFAULT_TAG, msg + ": " + detail);
        saveError(msg + "\n" + detail);
    }

    public static void logError(String msg, Throwable tr) {
        Log.e(DEFAULT_TAG, String.valueOf(msg), tr);
        saveError(msg + "\n" + stackTraceOf(tr));
    }

    public static void logException(String msg, Throwable tr) {
        Log.e(DEFAULT_TAG, String.valueOf(msg), tr);
    }

    /**
     * Device and system description put in front of each uploaded error report.
     */
    public static String getPhoneInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("Brand: ").append(Build.BRAND).append('\n');
        sb.append("Model: ").append(Build.MODEL).append('\n');
        sb.append("Device: ").append(Build.DEVICE).append('\n');
        sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        if (context != null) {
            sb.append("Package: ").append(context.getPackageName()).append('\n');
            sb.append("Version: ").append(PackageUtils.getVersionName(context)).append('\n');
        }
        return sb.toString();
    }

    private static void saveError(String content) {
        if (!saveErrorEnabled || TextUtils.isEmpty(errorDir)) {
            return;
        }
        File dir = new File(errorDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, "error_" + System.currentTimeMillis() + ".log");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(DEFAULT_TAG, "保存错误日志失败", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String stackTraceOf(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static String tagOf(Object tag) {
        String t = tag == null ? DEFAULT_TAG : String.valueOf(tag);
        return TextUtils.isEmpty(t) ? DEFAULT_TAG : t;
    }
}
