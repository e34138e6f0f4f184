/*
 * Wraps a DatePickerView with a solar/lunar radio group and a confirm button, and starts in solar
 * mode on the current date and hour. Radio changes go through setType, which maps the view's type
 * (0 solar, 1 lunar) to the picker's date type (1 or 2); getType maps it back. On confirm,
 * notifyDateSet reads the picker and builds a display string from the wheel adapters' texts. It
 * then turns a lunar pick into a solar date and passes both to whichever of the two listener
 * subtypes was registered.
 */
package oms.mmc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.velviria.alg.lunar.LunarCalendarConvert;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.Calendar;

import oms.mmc.sdk.core.R;

public class LunarDateTimeView extends FrameLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    protected DatePickerView datePicker;
    protected RadioGroup typeGroup;
    protected Button confirmButton;
    /**
     * Only OnDateSetListener and OnDateSetListener2 receive callbacks; a listener that implements
     * just the base interface gets nothing.
     */
    protected onBaseDateSetListener dateSetListener;

    public LunarDateTimeView(Context context) {
        super(context);
        init(context);
    }

    public LunarDateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.oms_mmc_date_time_layout_new, this);
        datePicker = findViewById(R.id.lunar_datepicker_view);
        confirmButton = findViewById(R.id.lunar_date_confirm_btn);
        confirmButton.setOnClickListener(this);
        typeGroup = findViewById(R.id.lunar_date_radiogroup);
        typeGroup.setOnCheckedChangeListener(this);
        // Runs after the lookups above because it uses both datePicker and typeGroup.
        resetDate();
    }

    private void resetDate() {
        datePicker.setDateOpts(1048560L);
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives the 1-12 month that setDate and the
        // picker take.
        setDate(0, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY));
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v == confirmButton) {
            if (dateSetListener != null) {
                notifyDateSet();
            }
        }
    }

    @Override
    @AutoDataInstrumented
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        AutoDataTracker.trackRadioGroup(group, checkedId);
        // Any checked id other than the solar button counts as lunar, including -1 when nothing is
        // checked.
        int checkType = getCheckType();
        setType(checkType);
    }

    protected void setAccurateHour(boolean accurate) {
        datePicker.setAccurateHour(accurate);
    }

    protected void notifyDateSet() {
        int type = getType();
        int year = getYear();
        int month = getMonthOfYear();
        int day = getDayOfMonth();
        int hour = getTime();

        Resources res = getContext().getResources();
        // The slots are filled in this order: type name, then a space, then the year text followed
        // by the year resource, then the month, day and hour texts with nothing between them.
        String formatStr = "%s %s" + res.getString(R.string.oms_mmc_year) + "%s%s%s";
        String typeStr = getDateTypeName(type);
        // 年份列表从1901年开始
        CharSequence yearStr = datePicker.getYearAdapter().getItemText(year - 1901);
        // Month and day are 1-based, so one is subtracted to get the adapter position; in lunar
        // mode the month position counts a leap month as its own item.
        CharSequence monthStr = datePicker.getMonthAdapter().getItemText(month - 1);
        CharSequence dayStr = datePicker.getDayAdapter().getItemText(day - 1);
        String hourStr = "";
        if (type == 1) {
            // Lunar hours index the oms_mmc_time3 array by hour and keep its first two characters;
            // solar hours are the number followed by the hour resource.
            hourStr = res.getStringArray(R.array.oms_mmc_time3)[hour].substring(0,2);
        } else {
            hourStr = hour + res.getString(R.string.oms_mmc_hour);
        }

        if (type == 1) {
            // leapMonth is 0 when the lunar year has no leap month. The picker lists the leap
            // month right after its ordinary month, so with leapMonth 4, position 5 is the leap
            // fourth month and becomes 4 after the decrement below, and position 6 becomes
            // ordinary month 5.
            int leapMonth = LunarCalendarConvert.getLunarLeapMonth(year);
            boolean isLeapMonth = (leapMonth > 0 && month == leapMonth + 1);
            if (leapMonth != 0 && month > leapMonth) {
                month--;
            }
            // A leap month is passed as month + 12 (16 in the example above). The date fields
            // become solar, while yearStr, monthStr and dayStr were read earlier and keep the
            // lunar texts.
            Calendar cal = LunarCalendarConvert.lundarToSolar(year, isLeapMonth ? (month+12) : month, day);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH) + 1;
            day = cal.get(Calendar.DAY_OF_MONTH);
        }

        boolean ishour = true;
        String timeStr = "";
        // Hour 24 is treated as no hour: the listener gets hour 0 with ishour false, and the
        // string ends with the unsure text instead of hourStr.
        if (hour == 24) {
            ishour = false;
            hour = 0;
            timeStr = " " + getContext().getString(R.string.oms_mmc_minute_not_sure);
            timeStr = String.format(formatStr, typeStr, yearStr, monthStr, dayStr, timeStr);
        } else {
            timeStr = String.format(formatStr, typeStr, yearStr, monthStr, dayStr, hourStr);
        }

        if (dateSetListener instanceof OnDateSetListener) {
            ((OnDateSetListener)dateSetListener).onDateSet(this, type, year, month, day, hour, timeStr);
        } else if (dateSetListener instanceof OnDateSetListener2) {
            ((OnDateSetListener2)dateSetListener).onDateSet(this, type, year, month, day, hour, timeStr, ishour);
        }
    }

    private void setCheckType(int type) {
        int checkId;
        if (type == 0) { // 公历
            checkId = R.id.lunar_date_solar_radiobtn;
        } else { // 阴历
            checkId = R.id.lunar_date_lunar_radiobtn;
        }

        // When the id differs from the current one, RadioGroup calls onCheckedChanged, which calls
        // setType again; that nested check finds the same id and does not fire a second time.
        typeGroup.check(checkId);
    }

    private int getCheckType() {
        int checkedRadioButtonId = typeGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.lunar_date_solar_radiobtn) {
            return 0;
        }
        return 1;
    }

    private String getDateTypeName(int index) {
        Resources res = getResources();
        String[] array = res.getStringArray(R.array.oms_mmc_date_type);
        // The type is used directly as the index, so 0 and 1 pick the first two entries.
        return array[index];
    }

    public void setType(int type) {
        setCheckType(type);              // 选择"公历"，"阴历"
        // 类型加1即为DatePickerView的日期类型
        if (type + 1 == 2) {
            datePicker.setDateType(2);
        } else {
            datePicker.setDateType(1);
        }
    }

    public void setDate(int type, int year, int month, int day, int hour) {
        setType(type);
        // Minutes are fixed at 30; only the hour is chosen in this view.
        datePicker.setDateTime(year, month, day, hour, 30);
    }

    public int getType() {
        int type = datePicker.getDateType();    // 获取日期状态 返回阳历或者阴历
        return type - 1;            // 转换状态，阳历为0，阴历为1
    }

    public int getYear() {
        return datePicker.getYear();
    }

    public int getMonthOfYear() {
        return datePicker.getMonthOfYear();
    }

    public int getDayOfMonth() {
        return datePicker.getDayOfMonth();
    }

    public int getTime() {
        return datePicker.getHourOfDay();
    }

    public void addScrollingListener(WheelView.OnWheelScrollListener listener) {
        datePicker.addScrollingListener(listener);
    }

    public void removeScrollingListener(WheelView.OnWheelScrollListener listener) {
        datePicker.removeScrollingListener(listener);
    }

    public void addChangingListener(WheelView.OnWheelChangedListener listener) {
        datePicker.addChangingListener(listener);
    }

    public void removeChangingListener(WheelView.OnWheelChangedListener listener) {
        datePicker.removeChangingListener(listener);
    }

    public RadioGroup getTypeView() {
        return typeGroup;
    }

    public WheelView getYearWheelView() {
        return datePicker.getYearWheelView();
    }

    public WheelView getMonthWheelView() {
        return datePicker.getMonthWheelView();
    }

    public WheelView getDayWheelView() {
        return datePicker.getDayWheelView();
    }

    public WheelView getHourWheelView() {
        return datePicker.getHourView();
    }

    public void setOnDateSetListener(onBaseDateSetListener l) {
        dateSetListener = l;
    }

    /**
     * Marker type with no methods; it only lets setOnDateSetListener accept both callback shapes.
     */
    public static interface onBaseDateSetListener {
    }

    public static interface OnDateSetListener extends onBaseDateSetListener {
        void onDateSet(LunarDateTimeView view, int type, int year, int month, int day, int hour, String dateString);
    }

    public static interface OnDateSetListener2 extends onBaseDateSetListener {
        void onDateSet(LunarDateTimeView view, int type, int year, int month, int day, int hour, String dateString, boolean ishour);
    }
}
