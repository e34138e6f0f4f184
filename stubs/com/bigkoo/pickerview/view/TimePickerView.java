// Replacement for the unserved library Android-PickerView 4.1: wheels for year, month, day, hours, minutes and
// seconds (those the type shows) within the date range, in the Gregorian or the Chinese lunar calendar;
// returnData reports the chosen moment as a Date.
package com.bigkoo.pickerview.view;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.utils.LunarCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {

    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    /** a lunar leap month is kept as its month plus this */
    private static final int LEAP = 100;

    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar startDate;
    private final Calendar endDate;
    private boolean lunar;
    private int[] years = new int[0];
    private int[] months = new int[0];
    private int[] days = new int[0];

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        Calendar start = pickerOptions.startDate;
        Calendar end = pickerOptions.endDate;
        if (start == null) {
            start = Calendar.getInstance();
            start.set(LunarCalendar.MIN_YEAR + 1, Calendar.JANUARY, 1, 0, 0, 0);
        }
        if (end == null) {
            end = Calendar.getInstance();
            end.set(LunarCalendar.MAX_YEAR, Calendar.DECEMBER, 31, 23, 59, 59);
        }
        if (start.after(end)) {
            Calendar swap = start;
            start = end;
            end = swap;
        }
        startDate = start;
        endDate = end;
        lunar = pickerOptions.isLunarCalendar;
        initViews("timepicker");
        boolean[] type = pickerOptions.type;
        for (int i = 0; i < wheels.length; i++) {
            final int field = i;
            wheels[i] = newWheel();
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelChanged(field);
                }
            });
            boolean shown = type == null || (i < type.length && type[i]);
            if (!shown) {
                wheels[i].setVisibility(View.GONE);
            }
            wheelContainer.addView(wheels[i]);
            if (pickerOptions.isCenterLabel && shown) {
                TextView label = new TextView(context);
                label.setText(LABELS[i]);
                label.setGravity(Gravity.CENTER);
                label.setTextColor(pickerOptions.textColorCenter);
                wheelContainer.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        setTime(pickerOptions.date != null ? pickerOptions.date : Calendar.getInstance());
    }

    private String label(int field) {
        return mPickerOptions.isCenterLabel ? "" : LABELS[field];
    }

    /** switches between the lunar and the Gregorian wheels, keeping the chosen moment */
    public void setLunarCalendar(boolean lunar) {
        Calendar current = currentTime();
        this.lunar = lunar;
        setTime(current);
    }

    private void setTime(Calendar time) {
        Calendar date = clamp(time);
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        if (lunar) {
            int[] lunarDate = LunarCalendar.solarToLunar(year, month, day);
            year = lunarDate[0];
            month = lunarDate[3] == 1 ? lunarDate[1] + LEAP : lunarDate[1];
            day = lunarDate[2];
        }
        fillYears(year);
        fillMonths(month);
        fillDays(day);
        fillNumbers(3, 0, 23, date.get(Calendar.HOUR_OF_DAY));
        fillNumbers(4, 0, 59, date.get(Calendar.MINUTE));
        fillNumbers(5, 0, 59, date.get(Calendar.SECOND));
    }

    private Calendar clamp(Calendar time) {
        Calendar date = (Calendar) time.clone();
        if (date.before(startDate)) {
            date = (Calendar) startDate.clone();
        } else if (date.after(endDate)) {
            date = (Calendar) endDate.clone();
        }
        return date;
    }

    private int yearOf(Calendar c) {
        int year = c.get(Calendar.YEAR);
        if (!lunar) {
            return year;
        }
        return LunarCalendar.solarToLunar(year, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))[0];
    }

    private void fillYears(int selected) {
        int first = Math.max(LunarCalendar.MIN_YEAR, yearOf(startDate));
        int last = Math.min(LunarCalendar.MAX_YEAR, yearOf(endDate));
        years = new int[last - first + 1];
        String[] labels = new String[years.length];
        int index = 0;
        for (int i = 0; i < years.length; i++) {
            years[i] = first + i;
            labels[i] = years[i] + label(0);
            if (years[i] == selected) {
                index = i;
            }
        }
        setWheelValues(wheels[0], labels, index);
    }

    private int selectedYear() {
        return years[Math.min(wheels[0].getValue(), years.length - 1)];
    }

    private void fillMonths(int selected) {
        int year = selectedYear();
        List<Integer> list = new ArrayList<>();
        if (lunar) {
            int leap = LunarCalendar.leapMonth(year);
            for (int m = 1; m <= 12; m++) {
                list.add(m);
                if (m == leap) {
                    list.add(m + LEAP);
                }
            }
        } else {
            int from = year == startDate.get(Calendar.YEAR) ? startDate.get(Calendar.MONTH) + 1 : 1;
            int to = year == endDate.get(Calendar.YEAR) ? endDate.get(Calendar.MONTH) + 1 : 12;
            for (int m = from; m <= to; m++) {
                list.add(m);
            }
        }
        months = new int[list.size()];
        String[] labels = new String[months.length];
        // the same month if this year has it, else the nearest earlier ordinary month
        int wanted = selected > LEAP ? selected - LEAP : selected;
        int index = 0;
        int exact = -1;
        for (int i = 0; i < months.length; i++) {
            months[i] = list.get(i);
            if (lunar) {
                labels[i] = months[i] > LEAP ? "闰" + LUNAR_MONTHS[months[i] - LEAP - 1] : LUNAR_MONTHS[months[i] - 1];
            } else {
                labels[i] = months[i] + label(1);
            }
            if (months[i] == selected) {
                exact = i;
            } else if (months[i] < LEAP && months[i] <= wanted) {
                index = i;
            }
        }
        if (exact >= 0) {
            index = exact;
        }
        setWheelValues(wheels[1], labels, index);
    }

    private int selectedMonth() {
        return months[Math.min(wheels[1].getValue(), months.length - 1)];
    }

    private void fillDays(int selected) {
        int year = selectedYear();
        int month = selectedMonth();
        int from = 1;
        int to;
        if (lunar) {
            to = month > LEAP ? LunarCalendar.leapDays(year) : LunarCalendar.monthDays(year, month);
        } else {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            to = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (year == startDate.get(Calendar.YEAR) && month == startDate.get(Calendar.MONTH) + 1) {
                from = startDate.get(Calendar.DAY_OF_MONTH);
            }
            if (year == endDate.get(Calendar.YEAR) && month == endDate.get(Calendar.MONTH) + 1) {
                to = endDate.get(Calendar.DAY_OF_MONTH);
            }
        }
        days = new int[Math.max(0, to - from + 1)];
        String[] labels = new String[days.length];
        int index = 0;
        for (int i = 0; i < days.length; i++) {
            days[i] = from + i;
            labels[i] = lunar ? LUNAR_DAYS[days[i] - 1] : days[i] + label(2);
            if (days[i] <= selected) {
                index = i;
            }
        }
        setWheelValues(wheels[2], labels, index);
    }

    private void fillNumbers(int field, int from, int to, int selected) {
        String[] labels = new String[to - from + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (from + i < 10 ? "0" : "") + (from + i) + label(field);
        }
        setWheelValues(wheels[field], labels, selected - from);
    }

    private void onWheelChanged(int field) {
        if (field == 0) {
            int month = selectedMonthOr(1);
            int day = selectedDayOr(1);
            fillMonths(month);
            fillDays(day);
        } else if (field == 1) {
            fillDays(selectedDayOr(1));
        }
    }

    private int selectedMonthOr(int fallback) {
        return months.length == 0 ? fallback : months[Math.min(wheels[1].getValue(), months.length - 1)];
    }

    private int selectedDayOr(int fallback) {
        return days.length == 0 ? fallback : days[Math.min(wheels[2].getValue(), days.length - 1)];
    }

    /** the moment the wheels show, within the range */
    private Calendar currentTime() {
        int year = selectedYear();
        int month = selectedMonthOr(1);
        int day = selectedDayOr(1);
        if (lunar) {
            int[] solar = LunarCalendar.lunarToSolar(year, month > LEAP ? month - LEAP : month, day, month > LEAP);
            year = solar[0];
            month = solar[1];
            day = solar[2];
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        return clamp(calendar);
    }

    @Override
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(currentTime().getTime(), contentContainer);
        }
    }
}
