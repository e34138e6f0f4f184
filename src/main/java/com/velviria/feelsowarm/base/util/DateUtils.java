/*
 * Formats epoch-millisecond timestamps and second counts into display strings, and builds a
 * relative "time ago" label. It also carries a few unrelated helpers for the locale tag, the
 * current process name and view elevation. formatRelativeTime picks its format by running the
 * private calendar checks in a fixed order, and each check reads the current time anew, so a later
 * check only sees dates the earlier ones rejected. isMainProcess relies on getProcessName, which
 * reads the process name from /proc.
 */
package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oms.mmc.util.DensityUtils;

public class DateUtils {

    /**
     * A zero or negative timestamp returns null instead of formatting the epoch. A null or empty
     * pattern falls back to the year-month-day-hour pattern below, formatted in the default locale
     * and time zone.
     */
    public static String formatDateTime(long createdTime, String format) {
        if (createdTime <= 0) {
            return null;
        }

        // 默认时间格式：yyyy年MM月dd HH时
        if (TextUtils.isEmpty(format)) {
            format = "yyyy年MM月dd HH时";
        }


        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(createdTime);
        return sdf.format(date);
    }

    /**
     * 获取当前应用默认的Language，作为国际化时文件夹的名称
     *
     * @param context 上下文
     * @return 小写的语言_国家代码
     */
    @NonNull
    public static String getLocaleLanguage(Context context) {
        String lan;
        Locale locale = Locale.getDefault();

        // The country is appended only when one is set, and the result is then lowercased.
        // Language zh with country CN gives "zh_cn"; language en with no country gives "en".
        lan = locale.getLanguage();
        String country = locale.getCountry();
        lan += TextUtils.isEmpty(country) ? "" : ("_" + country);

        return lan.toLowerCase();
    }

    /**
     * 是否主进程
     *
     * @param context 上下文
     * @return 当前进程名与包名一致时返回true
     */
    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        // Compares the running process's name with the package name. A secondary process declared
        // with a suffix, such as "pkg:remote", has a different name, so it returns false; so does
        // a name that cannot be read.
        String processName = getProcessName(Process.myPid());
        if (!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
            return true;
        }
        return false;
    }

    public static String getProcessName(int pid) {
        BufferedReader bufferedReader = null;
        try {
            // cmdline holds NUL-separated arguments with no newline, so readLine returns all of
            // it. trim then strips leading and trailing NULs, since it removes every char up to
            // U+0020. Any failure, such as a missing process, is printed and yields null after the
            // reader is closed in finally.
            bufferedReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = bufferedReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    public static void applyElevation(View v) {
        // The test is strictly greater than LOLLIPOP, so API 21 devices get no elevation. From API
        // 22 on, the view is raised by 5dp converted to pixels.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            v.setElevation(DensityUtils.dp2px(v.getContext(), 5.0F));
        }
    }

    public static String getGmtTimestamp() {
        Date date = new Date();
        // Builds an HTTP-style date string in GMT. Locale.US keeps the weekday and month
        // abbreviations in English whatever the device language.
        DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(date);
    }

    /**
     * 格式化时长（秒） -> 00:00:00
     */
    public static String formatDuration(long duration) {
        if (duration <= 0) {
            return "00:00:00";
        }
        // Worked case: 3725 seconds gives totalMinute 62, hour 1, minute 2 and second 5, so
        // "01:02:05". Anything of 100 hours (360000 s) or more is capped at "99:59:59".
        int totalMinute = (int) (duration / 60);
        // 时
        int hour = totalMinute / 60;
        if (hour > 99) {
            return "99:59:59";
        }
        // 分
        int minute = totalMinute % 60;
        // 秒
        int second = (int) (duration % 60);
        return twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
    }

    private static String twoDigits(int n) {
        return (n >= 0 && n < 10) ? "0" + Integer.toString(n) : "" + n;
    }

    /**
     * 根据当前时间，格式化相对时间
     *
     * @param dateTs 时间戳（毫秒）
     * @return 格式化后的时间
     */
    public static String formatRelativeTime(long dateTs) {
        String result = "";

        Date createDate = new Date(dateTs);

        // 如果时间在同一年，不显示年份
        if (isSameYear(createDate)) {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm");
            // Within today, minutesSince truncates, so 90 seconds ago gives 1 and shows "刚刚", and
            // 5 minutes ago shows "5分钟前". An hour or more shows only HH:mm. A timestamp later than
            // now gives a negative count and also lands on "刚刚".
            if (isSameDay(createDate)) {
                int minute = minutesSince(dateTs);
                if (minute < 60) {
                    if (minute <= 1) {
                        result = "刚刚";
                    } else {
                        result = minute + "分钟前";
                    }
                } else {
                    result = mDateFormat.format(createDate);
                }
            } else if (isYesterday(createDate)) {
                result = "昨天 " + mDateFormat.format(createDate);
            } else if (isWithinThisWeek(createDate)) {
                String weekNameStr = null;
                // Date.getDay numbers Sunday as 0 through Saturday as 6, so exactly one branch
                // matches each value.
                if (createDate.getDay() == 1) {
                    weekNameStr = "周一";
                }
                if (createDate.getDay() == 2) {
                    weekNameStr = "周二";
                }
                if (createDate.getDay() == 3) {
                    weekNameStr = "周三";
                }
                if (createDate.getDay() == 4) {
                    weekNameStr = "周四";
                }
                if (createDate.getDay() == 5) {
                    weekNameStr = "周五";
                }
                if (createDate.getDay() == 6) {
                    weekNameStr = "周六";
                }
                if (createDate.getDay() == 0) {
                    weekNameStr = "周日";
                }
                result = weekNameStr + " " + mDateFormat.format(createDate);
            } else {
                mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                result = mDateFormat.format(createDate);
            }
        } else {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            result = mDateFormat.format(createDate);
        }

        return result;
    }

    /**
     * 距离当前时间过了多少分钟
     */
    private static int minutesSince(long ts) {
        long nowTs = System.currentTimeMillis();
        long sub = nowTs - ts;
        return (int) (sub / (60 * 1000));
    }

    /**
     * 判断日期是否是今天
     */
    private static boolean isSameDay(Date mDate) {
        Date nowDate = new Date();

        boolean result = false;
        if (mDate.getYear() == nowDate.getYear() && mDate.getMonth() == nowDate.getMonth() && mDate.getDate() == nowDate.getDate()) {
            result = true;
        }
        return result;
    }

    /**
     * 判断当前的日期是否是昨天
     *
     * @param mDate 要判断的日期
     * @return 是昨天时返回true
     */
    private static boolean isYesterday(Date mDate) {
        Date nowDate = new Date();

        boolean result = false;
        // True only when year and month match and the date's day of month is exactly one less than
        // today's.
        if (mDate.getYear() == nowDate.getYear() && mDate.getMonth() == nowDate.getMonth() && (mDate.getDate() + 1) == nowDate.getDate()) {
            result = true;
        }
        return result;
    }

    private static boolean isWithinThisWeek(Date mDate) {
        Date nowDate = new Date();

        boolean result = false;
        // The middle test reduces to mDate.getDay() > 0, so a date falling on a Sunday never
        // matches. The other tests require the same year and month and a day-of-month gap of 1 to
        // 6. Because formatRelativeTime rules out today and yesterday first, the gap that reaches
        // here is 2 to 6.
        if (mDate.getYear() == nowDate.getYear() &&
                mDate.getMonth() == nowDate.getMonth() &&
                (nowDate.getDay() - mDate.getDay()) < nowDate.getDay() &&
                (nowDate.getDate() - mDate.getDate()) > 0 &&
                (nowDate.getDate() - mDate.getDate()) < 7
        ) {
            result = true;
        }
        return result;
    }

    private static boolean isSameYear(Date mDate) {
        Date nowDate = new Date();

        boolean result = false;
        if (mDate.getYear() == nowDate.getYear()) {
            result = true;
        }
        return result;
    }
}
