package oms.mmc.util;

/**
 * 日志（同 LogUtil）
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }

    public static void log(String msg) {
        LogUtil.log(msg);
    }
}
