package oms.mmc.util;

/**
 * 日志（同 LogUtil）
 */
public class Logger {

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }
}
