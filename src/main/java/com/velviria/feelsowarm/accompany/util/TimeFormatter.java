/*
 * Formats second counts into countdown and minute:second labels with String.format.
 */
package com.velviria.feelsowarm.accompany.util;

/**
 * 计时格式化工具
 */
public class TimeFormatter {

    private static final int ONE_MINUTE = 60;
    private static final int ONE_HOUR = 3600;

    /**
     * 格式化倒计时：≤0显示"prefix结束"，≤60秒显示"prefix剩余 N秒"，>60秒显示"prefix剩余 HH:mm:ss"
     */
    public static String formatCountdown(String prefix, int totalSeconds) {
        if (totalSeconds <= 0) {
            return String.format("%s结束", prefix);
        }
        if (totalSeconds <= ONE_MINUTE) {
            return String.format("%s剩余 %d秒", prefix, totalSeconds);
        }
        // Hours are taken modulo 24, and minutes and seconds modulo 60. For example, 3725 seconds
        // gives 1, 2 and 5, so the label is prefix剩余 01:02:05.
        int hours = totalSeconds / ONE_HOUR % 24;
        int minutes = totalSeconds / ONE_MINUTE % 60;
        int seconds = totalSeconds % 60;
        return String.format("%s剩余 %02d:%02d:%02d", prefix, hours, minutes, seconds);
    }

    /**
     * MM:SS 格式化
     */
    public static String formatMinutesSeconds(int totalSeconds) {
        // Minutes are taken modulo 60, so whole hours are not shown. For example, 125 seconds
        // gives 02:05.
        int minutes = totalSeconds / ONE_MINUTE % 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
}
