package com.velviria.feelsowarm.mine.ui.datepick;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velviria.feelsowarm.mine.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A bottom dialog with five wheels (year, month, day, hour, minute) for picking a time between a
 * start and an end given as "yyyy-MM-dd HH:mm". The wheels only offer values inside that range,
 * and the day wheel follows the month's length. "确定" hands the picked time, in the same
 * format, to the ResultHandler and closes the dialog.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final ResultHandler handler;
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    private final Calendar selectedCalendar = Calendar.getInstance();
    private final Dialog dialog;
    private final DatePickerView yearView;
    private final DatePickerView monthView;
    private final DatePickerView dayView;
    private final DatePickerView hourView;
    private final DatePickerView minuteView;
    private final View hourText;
    private final View minuteText;
    private boolean loop = true;

    /**
     * @param startDate the earliest time that can be picked, "yyyy-MM-dd HH:mm"
     * @param endDate   the latest time that can be picked, "yyyy-MM-dd HH:mm"
     */
    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        this.handler = handler;
        startCalendar.setTimeInMillis(parse(startDate));
        endCalendar.setTimeInMillis(parse(endDate));
        selectedCalendar.setTimeInMillis(endCalendar.getTimeInMillis());

        dialog = new Dialog(context, R.style.mine_daren_ios_customDialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.mine_custom_date_picker);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        yearView = dialog.findViewById(R.id.mine_date_picker_year);
        monthView = dialog.findViewById(R.id.mine_date_picker_month);
        dayView = dialog.findViewById(R.id.mine_date_picker_day);
        hourView = dialog.findViewById(R.id.mine_date_picker_hour);
        minuteView = dialog.findViewById(R.id.mine_date_picker_minute);
        hourText = dialog.findViewById(R.id.mine_date_picker_hour_text);
        minuteText = dialog.findViewById(R.id.mine_date_picker_minute_text);
        TextView cancel = dialog.findViewById(R.id.mine_date_picker_cancel);
        TextView select = dialog.findViewById(R.id.mine_date_picker_select);
        cancel.setOnClickListener(v -> dialog.dismiss());
        select.setOnClickListener(v -> {
            dialog.dismiss();
            if (this.handler != null) {
                this.handler.handle(format(selectedCalendar));
            }
        });

        yearView.setOnSelectListener(text -> {
            selectedCalendar.set(Calendar.YEAR, Integer.parseInt(text));
            clampAndRefresh(Calendar.MONTH);
        });
        monthView.setOnSelectListener(text -> {
            int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
            selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
            selectedCalendar.set(Calendar.MONTH, Integer.parseInt(text) - 1);
            selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            clampAndRefresh(Calendar.DAY_OF_MONTH);
        });
        dayView.setOnSelectListener(text -> {
            selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text));
            clampAndRefresh(Calendar.HOUR_OF_DAY);
        });
        hourView.setOnSelectListener(text -> {
            selectedCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text));
            clampAndRefresh(Calendar.MINUTE);
        });
        minuteView.setOnSelectListener(text -> selectedCalendar.set(Calendar.MINUTE, Integer.parseInt(text)));
    }

    /**
     * Whether the hour and minute wheels are shown; when hidden the picked time keeps 00:00.
     */
    public void setTimeVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        hourView.setVisibility(visibility);
        minuteView.setVisibility(visibility);
        hourText.setVisibility(visibility);
        minuteText.setVisibility(visibility);
        if (!visible) {
            selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
            selectedCalendar.set(Calendar.MINUTE, 0);
        }
    }

    /**
     * Whether the wheels run round (the last value is followed by the first).
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
        yearView.setIsLoop(loop);
        monthView.setIsLoop(loop);
        dayView.setIsLoop(loop);
        hourView.setIsLoop(loop);
        minuteView.setIsLoop(loop);
    }

    /**
     * Opens the picker on the last picked time (the end of the range the first time).
     */
    public void show() {
        clampAndRefresh(Calendar.YEAR);
        dialog.show();
    }

    /**
     * Keeps the picked time inside the range, then refills the wheels from the given field down.
     */
    private void clampAndRefresh(int fromField) {
        if (selectedCalendar.before(startCalendar)) {
            selectedCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        } else if (selectedCalendar.after(endCalendar)) {
            selectedCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
        }
        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH) + 1;
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = selectedCalendar.get(Calendar.HOUR_OF_DAY);
        boolean startYear = year == startCalendar.get(Calendar.YEAR);
        boolean endYear = year == endCalendar.get(Calendar.YEAR);
        boolean startMonth = startYear && month == startCalendar.get(Calendar.MONTH) + 1;
        boolean endMonth = endYear && month == endCalendar.get(Calendar.MONTH) + 1;
        boolean startDay = startMonth && day == startCalendar.get(Calendar.DAY_OF_MONTH);
        boolean endDay = endMonth && day == endCalendar.get(Calendar.DAY_OF_MONTH);
        boolean startHour = startDay && hour == startCalendar.get(Calendar.HOUR_OF_DAY);
        boolean endHour = endDay && hour == endCalendar.get(Calendar.HOUR_OF_DAY);

        if (fromField == Calendar.YEAR) {
            fill(yearView, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR), year, 4);
        }
        if (fromField == Calendar.YEAR || fromField == Calendar.MONTH) {
            fill(monthView, startYear ? startCalendar.get(Calendar.MONTH) + 1 : 1,
                    endYear ? endCalendar.get(Calendar.MONTH) + 1 : 12, month, 2);
        }
        if (fromField != Calendar.HOUR_OF_DAY && fromField != Calendar.MINUTE) {
            fill(dayView, startMonth ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1,
                    endMonth ? endCalendar.get(Calendar.DAY_OF_MONTH) : selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), day, 2);
        }
        if (fromField != Calendar.MINUTE) {
            fill(hourView, startDay ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0,
                    endDay ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23, hour, 2);
        }
        fill(minuteView, startHour ? startCalendar.get(Calendar.MINUTE) : 0,
                endHour ? endCalendar.get(Calendar.MINUTE) : 59, selectedCalendar.get(Calendar.MINUTE), 2);
    }

    private void fill(DatePickerView view, int from, int to, int selected, int width) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(pad(i, width));
        }
        view.setData(items);
        view.setCanScroll(items.size() > 1);
        view.setIsLoop(loop && items.size() > 2);
        view.setSelected(pad(Math.max(from, Math.min(to, selected)), width));
    }

    private static String pad(int value, int width) {
        return String.format(Locale.CHINA, "%0" + width + "d", value);
    }

    private static long parse(String date) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("date must be " + FORMAT + ": " + date, e);
        }
    }

    private static String format(Calendar calendar) {
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
    }
}
