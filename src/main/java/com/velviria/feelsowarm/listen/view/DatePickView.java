package com.velviria.feelsowarm.listen.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.velviria.feelsowarm.base.view.WheelView;
import com.velviria.feelsowarm.listen.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Bottom popup for the start time of a scheduled live: day (today and the next six days), hour and
 * minute wheels over the listen_datepick layout. Confirm reports the picked time; cancel only
 * closes.
 */
public class DatePickView extends PopupWindow implements View.OnClickListener {

    /**
     * Days offered, counting today.
     */
    static final int DAYS = 7;

    public interface IOnItemSelectedListener {
        /**
         * @param name       the picked time as shown, e.g. "明天 20:30"
         * @param time       the picked time in epoch milliseconds
         * @param futureTime whether that time is still ahead of now
         */
        void onItemSelected(View view, String name, long time, boolean futureTime);
    }

    private final WheelView dayWheel;
    private final WheelView hourWheel;
    private final WheelView minuteWheel;
    private IOnItemSelectedListener listener;
    /**
     * Midnight of the day the popup was built; day i of the wheel is this plus i days.
     */
    private final Calendar today;

    public DatePickView(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        dayWheel = contentView.findViewById(R.id.listen_datepick_day);
        hourWheel = contentView.findViewById(R.id.listen_datepick_hour);
        minuteWheel = contentView.findViewById(R.id.listen_datepick_minute);
        contentView.findViewById(R.id.listen_datepick_confirm).setOnClickListener(this);
        contentView.findViewById(R.id.listen_datepick_cancel).setOnClickListener(this);

        today = Calendar.getInstance();
        int nowHour = today.get(Calendar.HOUR_OF_DAY);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        dayWheel.setItems(dayNames(today));
        hourWheel.setItems(numbers(24), Math.min(23, nowHour + 1));
        minuteWheel.setItems(numbers(60));
    }

    static List<String> dayNames(Calendar firstDay) {
        List<String> names = new ArrayList<>();
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < DAYS; i++) {
            if (i == 0) {
                names.add("今天");
            } else if (i == 1) {
                names.add("明天");
            } else {
                names.add(String.format(Locale.getDefault(), "%d月%d日", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)));
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return names;
    }

    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(String.format(Locale.getDefault(), "%02d", i));
        }
        return list;
    }

    /**
     * Epoch milliseconds of day dayIndex (0 is today) at hour:minute.
     */
    static long timeOf(Calendar firstDay, int dayIndex, int hour, int minute) {
        Calendar picked = (Calendar) firstDay.clone();
        picked.add(Calendar.DAY_OF_MONTH, dayIndex);
        picked.set(Calendar.HOUR_OF_DAY, hour);
        picked.set(Calendar.MINUTE, minute);
        return picked.getTimeInMillis();
    }

    public void setOnItemSelectedListener(IOnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.listen_datepick_confirm && listener != null) {
            int hour = Math.max(0, hourWheel.getSelectedIndex());
            int minute = Math.max(0, minuteWheel.getSelectedIndex());
            long time = timeOf(today, Math.max(0, dayWheel.getSelectedIndex()), hour, minute);
            String name = dayWheel.getSelectedIndexObjext() + String.format(Locale.getDefault(), " %02d:%02d", hour, minute);
            listener.onItemSelected(v, name, time, time > System.currentTimeMillis());
        }
        dismiss();
    }
}
