// Replacement for the maker's calendar library (not served): Chinese lunar calendar to Gregorian
// conversion for lunar years 1900-2100, by the standard lunar table (one entry per lunar year).
package com.velviria.alg.lunar;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LunarCalendarConvert {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    /**
     * One entry per lunar year from 1900. Bits 0-3: the leap month (0 = none); bits 4-15: months 1
     * to 12, from bit 15 down, set for a 30-day month and clear for a 29-day one; bit 16: the leap
     * month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
            0x0d520                                                                                    // 2100
    };

    /** The leap month of a lunar year (1-12), or 0 when the year has none. */
    public static int getLunarLeapMonth(int lunarYear) {
        return LUNAR_INFO[index(lunarYear)] & 0xf;
    }

    /**
     * The Gregorian date of a lunar date. month is 1-12, or the leap month's number plus 12 (a
     * leap 4th month is 16); day is 1-30.
     */
    public static Calendar lundarToSolar(int lunarYear, int month, int day) {
        index(lunarYear);
        boolean leap = month > 12;
        int m = leap ? month - 12 : month;
        if (m < 1 || m > 12) {
            throw new IllegalArgumentException("no lunar month " + month);
        }
        int leapMonth = getLunarLeapMonth(lunarYear);
        if (leap && m != leapMonth) {
            throw new IllegalArgumentException("lunar year " + lunarYear + " has no leap month " + m);
        }
        int maxDay = leap ? leapDays(lunarYear) : monthDays(lunarYear, m);
        if (day < 1 || day > maxDay) {
            throw new IllegalArgumentException("lunar month " + month + " of " + lunarYear + " has no day " + day);
        }

        // Lunar 1900-01-01 is Gregorian 1900-01-31.
        int offset = 0;
        for (int y = MIN_YEAR; y < lunarYear; y++) {
            offset += yearDays(y);
        }
        for (int i = 1; i < m; i++) {
            offset += monthDays(lunarYear, i);
            if (i == leapMonth) {
                offset += leapDays(lunarYear);
            }
        }
        if (leap) {
            offset += monthDays(lunarYear, m);
        }
        offset += day - 1;

        Calendar cal = new GregorianCalendar(1900, Calendar.JANUARY, 31);
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return cal;
    }

    private static int index(int lunarYear) {
        if (lunarYear < MIN_YEAR || lunarYear > MAX_YEAR) {
            throw new IllegalArgumentException("lunar year out of " + MIN_YEAR + "-" + MAX_YEAR + ": " + lunarYear);
        }
        return lunarYear - MIN_YEAR;
    }

    private static int monthDays(int lunarYear, int month) {
        return (LUNAR_INFO[lunarYear - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int leapDays(int lunarYear) {
        if (getLunarLeapMonth(lunarYear) == 0) {
            return 0;
        }
        return (LUNAR_INFO[lunarYear - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    private static int yearDays(int lunarYear) {
        int days = leapDays(lunarYear);
        for (int m = 1; m <= 12; m++) {
            days += monthDays(lunarYear, m);
        }
        return days;
    }
}
