package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velviria.alg.lunar.LunarCalendarConvert;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Year, month, day and hour wheels for a solar (date type 1) or lunar (date type 2) date, years
 * 1901 to 2099. In lunar mode a year with a leap month lists it right after its base month, so the
 * month value is the position in that list (with leap month 4, month 5 is the leap fourth month).
 * The hour value is 0 to 23, or 24 for "time not sure" unless only exact hours are offered.
 * Switching the date type converts the chosen date to the other calendar.
 */
public class DatePickerView extends LinearLayout {

    public static final int DATE_TYPE_SOLAR = 1;
    public static final int DATE_TYPE_LUNAR = 2;
    public static final int MIN_YEAR = 1901;
    public static final int MAX_YEAR = 2099;

    /** setDateOpts flags: hide the year, month, day or hour wheel. */
    public static final long OPT_HIDE_YEAR = 1L;
    public static final long OPT_HIDE_MONTH = 1L << 1;
    public static final long OPT_HIDE_DAY = 1L << 2;
    public static final long OPT_HIDE_HOUR = 1L << 3;

    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] LUNAR_DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] CHINESE_DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] SHICHEN = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    private final WheelView yearView;
    private final WheelView monthView;
    private final WheelView dayView;
    private final WheelView hourView;

    private final WheelView.WheelAdapter yearAdapter = new WheelView.WheelAdapter() {
        @Override
        public int getItemsCount() {
            return MAX_YEAR - MIN_YEAR + 1;
        }

        @Override
        public CharSequence getItemText(int index) {
            return String.valueOf(MIN_YEAR + index);
        }
    };

    private final WheelView.WheelAdapter monthAdapter = new WheelView.WheelAdapter() {
        @Override
        public int getItemsCount() {
            return dateType == DATE_TYPE_LUNAR ? lunarMonthCount(getYear()) : 12;
        }

        @Override
        public CharSequence getItemText(int index) {
            if (dateType != DATE_TYPE_LUNAR) {
                return (index + 1) + "月";
            }
            int[] month = lunarMonthOf(getYear(), index + 1);
            return (month[1] == 1 ? "闰" : "") + LUNAR_MONTHS[month[0] - 1] + "月";
        }
    };

    private final WheelView.WheelAdapter dayAdapter = new WheelView.WheelAdapter() {
        @Override
        public int getItemsCount() {
            return daysInMonth(getYear(), getMonthOfYear());
        }

        @Override
        public CharSequence getItemText(int index) {
            int day = index + 1;
            if (dateType != DATE_TYPE_LUNAR) {
                return day + "日";
            }
            if (day == 10) {
                return "初十";
            }
            if (day == 20) {
                return "二十";
            }
            if (day == 30) {
                return "三十";
            }
            return LUNAR_DAY_TENS[day / 10] + CHINESE_DIGITS[day % 10];
        }
    };

    private final WheelView.WheelAdapter hourAdapter = new WheelView.WheelAdapter() {
        @Override
        public int getItemsCount() {
            return accurateHour ? 24 : 25;
        }

        @Override
        public CharSequence getItemText(int index) {
            if (index == 24) {
                return "不确定";
            }
            if (dateType == DATE_TYPE_LUNAR) {
                return SHICHEN[((index + 1) / 2) % 12] + "时";
            }
            return String.format(Locale.CHINA, "%02d时", index);
        }
    };

    private int dateType = DATE_TYPE_SOLAR;
    private boolean accurateHour;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearView = addWheel(context, yearAdapter, 1.3f);
        monthView = addWheel(context, monthAdapter, 1f);
        dayView = addWheel(context, dayAdapter, 1f);
        hourView = addWheel(context, hourAdapter, 1.2f);
        WheelView.OnWheelChangedListener refresh = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == yearView) {
                    monthView.setAdapter(monthAdapter);
                }
                dayView.setAdapter(dayAdapter);
            }
        };
        yearView.addChangingListener(refresh);
        monthView.addChangingListener(refresh);
        Calendar now = Calendar.getInstance();
        setDateTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    private WheelView addWheel(Context context, WheelView.WheelAdapter adapter, float weight) {
        WheelView wheel = new WheelView(context);
        wheel.setAdapter(adapter);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    // ------------------------------ values ------------------------------

    public int getDateType() {
        return dateType;
    }

    /**
     * 1 solar, 2 lunar; the chosen date is converted to the new calendar.
     */
    public void setDateType(int type) {
        int newType = type == DATE_TYPE_LUNAR ? DATE_TYPE_LUNAR : DATE_TYPE_SOLAR;
        if (newType == dateType) {
            return;
        }
        int year = getYear();
        int month = getMonthOfYear();
        int day = getDayOfMonth();
        int hour = getHourOfDay();
        int[] converted;
        if (newType == DATE_TYPE_LUNAR) {
            converted = solarToLunar(year, month, day);
        } else {
            Calendar solar = lunarToSolar(year, month, day);
            converted = solar == null ? null : new int[]{solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH)};
        }
        dateType = newType;
        if (converted == null) {
            converted = new int[]{year, 1, 1};
        }
        setDateTime(converted[0], converted[1], converted[2], hour, 0);
    }

    /**
     * Shows the date in the current date type (the month as the picker lists it). There is no
     * minute wheel, so the minute is not kept.
     */
    public void setDateTime(int year, int month, int day, int hour, int minute) {
        yearView.setCurrentItem(Math.max(MIN_YEAR, Math.min(MAX_YEAR, year)) - MIN_YEAR);
        monthView.setAdapter(monthAdapter);
        monthView.setCurrentItem(month - 1);
        dayView.setAdapter(dayAdapter);
        dayView.setCurrentItem(day - 1);
        hourView.setAdapter(hourAdapter);
        hourView.setCurrentItem(hour);
    }

    public int getYear() {
        return MIN_YEAR + yearView.getCurrentItem();
    }

    public int getMonthOfYear() {
        return monthView.getCurrentItem() + 1;
    }

    public int getDayOfMonth() {
        return dayView.getCurrentItem() + 1;
    }

    public int getHourOfDay() {
        return hourView.getCurrentItem();
    }

    /**
     * true offers the 24 hours only; false also offers "time not sure" (hour 24).
     */
    public void setAccurateHour(boolean accurate) {
        accurateHour = accurate;
        hourView.setAdapter(hourAdapter);
    }

    /**
     * Which wheels show: OPT_HIDE_YEAR, OPT_HIDE_MONTH, OPT_HIDE_DAY and OPT_HIDE_HOUR hide one
     * each; other bits are ignored.
     */
    public void setDateOpts(long opts) {
        yearView.setVisibility((opts & OPT_HIDE_YEAR) != 0 ? View.GONE : View.VISIBLE);
        monthView.setVisibility((opts & OPT_HIDE_MONTH) != 0 ? View.GONE : View.VISIBLE);
        dayView.setVisibility((opts & OPT_HIDE_DAY) != 0 ? View.GONE : View.VISIBLE);
        hourView.setVisibility((opts & OPT_HIDE_HOUR) != 0 ? View.GONE : View.VISIBLE);
    }

    // ------------------------------ wheels ------------------------------

    public WheelView.WheelAdapter getYearAdapter() {
        return yearAdapter;
    }

    public WheelView.WheelAdapter getMonthAdapter() {
        return monthAdapter;
    }

    public WheelView.WheelAdapter getDayAdapter() {
        return dayAdapter;
    }

    public WheelView getYearWheelView() {
        return yearView;
    }

    public WheelView getMonthWheelView() {
        return monthView;
    }

    public WheelView getDayWheelView() {
        return dayView;
    }

    public WheelView getHourView() {
        return hourView;
    }

    public void addChangingListener(WheelView.OnWheelChangedListener listener) {
        yearView.addChangingListener(listener);
        monthView.addChangingListener(listener);
        dayView.addChangingListener(listener);
        hourView.addChangingListener(listener);
    }

    public void removeChangingListener(WheelView.OnWheelChangedListener listener) {
        yearView.removeChangingListener(listener);
        monthView.removeChangingListener(listener);
        dayView.removeChangingListener(listener);
        hourView.removeChangingListener(listener);
    }

    public void addScrollingListener(WheelView.OnWheelScrollListener listener) {
        yearView.addScrollingListener(listener);
        monthView.addScrollingListener(listener);
        dayView.addScrollingListener(listener);
        hourView.addScrollingListener(listener);
    }

    public void removeScrollingListener(WheelView.OnWheelScrollListener listener) {
        yearView.removeScrollingListener(listener);
        monthView.removeScrollingListener(listener);
        dayView.removeScrollingListener(listener);
        hourView.removeScrollingListener(listener);
    }

    // ------------------------------ calendars ------------------------------

    private int daysInMonth(int year, int pickerMonth) {
        if (dateType != DATE_TYPE_LUNAR) {
            Calendar cal = new GregorianCalendar(year, pickerMonth - 1, 1);
            return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return lunarMonthLength(year, pickerMonth);
    }

    private static int lunarMonthCount(int year) {
        return LunarCalendarConvert.getLunarLeapMonth(year) > 0 ? 13 : 12;
    }

    /**
     * {month 1-12, 1 when it is the leap month} for a picker month of a lunar year.
     */
    private static int[] lunarMonthOf(int year, int pickerMonth) {
        int leap = LunarCalendarConvert.getLunarLeapMonth(year);
        if (leap > 0 && pickerMonth == leap + 1) {
            return new int[]{leap, 1};
        }
        if (leap > 0 && pickerMonth > leap + 1) {
            return new int[]{pickerMonth - 1, 0};
        }
        return new int[]{pickerMonth, 0};
    }

    private static Calendar lunarToSolar(int year, int pickerMonth, int day) {
        int[] month = lunarMonthOf(year, pickerMonth);
        try {
            return LunarCalendarConvert.lundarToSolar(year, month[1] == 1 ? month[0] + 12 : month[0], day);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Days of a lunar month: from its first day to the first day of the month after it.
     */
    private static int lunarMonthLength(int year, int pickerMonth) {
        Calendar start = lunarToSolar(year, pickerMonth, 1);
        Calendar next = pickerMonth < lunarMonthCount(year) ? lunarToSolar(year, pickerMonth + 1, 1)
                : (year < MAX_YEAR ? lunarToSolar(year + 1, 1, 1) : null);
        if (start == null || next == null) {
            return 30;
        }
        int days = (int) (dayNumber(next) - dayNumber(start));
        return days == 29 || days == 30 ? days : 30;
    }

    /**
     * {lunar year, picker month, day} of a solar date, or null outside the supported years.
     */
    private static int[] solarToLunar(int year, int month, int day) {
        long target = dayNumber(new GregorianCalendar(year, month - 1, day));
        for (int lunarYear = year; lunarYear >= Math.max(MIN_YEAR, year - 1); lunarYear--) {
            for (int pm = lunarMonthCount(lunarYear); pm >= 1; pm--) {
                Calendar start = lunarToSolar(lunarYear, pm, 1);
                if (start == null) {
                    continue;
                }
                long first = dayNumber(start);
                if (first <= target) {
                    int lunarDay = (int) (target - first) + 1;
                    if (lunarDay <= lunarMonthLength(lunarYear, pm)) {
                        return new int[]{lunarYear, pm, lunarDay};
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Days since 1970-01-01 of the calendar's date, whatever its time zone and time of day.
     */
    private static long dayNumber(Calendar cal) {
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }
}
