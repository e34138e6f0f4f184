package oms.mmc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式化。日期按东八区计算，与服务端保存的生日秒数一致。
 */
public class TimeFormatter {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final TimeZone CHINA_ZONE = TimeZone.getTimeZone("GMT+08:00");

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
        format.setTimeZone(CHINA_ZONE);
        return format;
    }

    /**
     * Milliseconds to "yyyy-MM-dd", e.g. 946684800000 gives "2000-01-01".
     */
    public static String formatDate(long millis) {
        return dateFormat().format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd" to milliseconds at 00:00 of that day; 0 when the text is not such a date.
     */
    public static long parseDate(String date) {
        try {
            return dateFormat().parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }

    /**
     * Seconds to "mm:ss" (minutes keep counting past 59), e.g. 905 gives "15:05".
     */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
