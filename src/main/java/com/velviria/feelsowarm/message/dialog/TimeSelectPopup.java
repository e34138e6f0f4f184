/*
 * A full-screen, focusable popup with two wheels, one for hours 00–23 and one for minutes 00–59.
 * It reports the chosen time as "HH:mm" through a callback when the confirm button is tapped. The
 * constructor finds the views first and then fills the wheels, because initData uses the wheel
 * fields that initViews sets.
 */
package com.velviria.feelsowarm.message.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.view.WheelView;
import com.velviria.feelsowarm.message.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectPopup extends PopupWindow implements View.OnClickListener {
    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private Context context;
    private Button sureBtn;
    private BaseCallBack<String> callback;

    /**
     * The boolean argument makes the popup focusable, and both sizes are MATCH_PARENT so it covers
     * the screen.
     */
    public TimeSelectPopup(View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        context = contentView.getContext();
        initViews(contentView);
        initData();
    }

    /**
     * Values below 10 get a leading zero, so each entry has two digits and the result matches the
     * "HH:mm" form that SendOrderSettingDialog parses.
     */
    private void initData() {
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hours.add("0" + i);
            } else {
                hours.add(String.valueOf(i));
            }
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(i < 10 ? "0" + i : String.valueOf(i));
        }

        WheelView.DividerConfig cfg = new WheelView.DividerConfig();
        cfg.setColor(context.getResources().getColor(R.color.base_common_color6))
                .setRatio(0).setThick(DensityUtil.dp2px(1));
        int nonFocusColor = context.getResources().getColor(R.color.base_text_color_gray);
        int focusColor = context.getResources().getColor(R.color.base_common_color5);
        setupWheel(hourWheel, cfg, hours, nonFocusColor, focusColor);
        setupWheel(minuteWheel, cfg, minutes, nonFocusColor, focusColor);
    }

    /**
     * Both wheels share one divider config and one look. Cycling is off, so scrolling stops at 00
     * and at 23 or 59, and each wheel starts at index 0, which is 00.
     */
    private void setupWheel(WheelView wheel, WheelView.DividerConfig cfg, List items,
                            int nonFocusColor, int focusColor) {
        wheel.setItems(items);
        wheel.setDividerConfig(cfg);
        wheel.setTextColor(nonFocusColor, focusColor);
        wheel.setTextSize(15);
        wheel.setTextPadding(DensityUtil.dp2px(10));
        wheel.setUseWeight(true);
        wheel.setLineSpaceMultiplier(3.5f);
        wheel.setCycleDisable(true);
        wheel.setSelectedIndex(0);
    }

    private void initViews(View contentView) {
        hourWheel = contentView.findViewById(R.id.message_dialog_time_select_hour);
        minuteWheel = contentView.findViewById(R.id.message_dialog_time_select_minute);
        sureBtn = contentView.findViewById(R.id.message_dialog_time_select_sure);
        sureBtn.setOnClickListener(this);
    }

    /**
     * Only the confirm button has this listener. The two selected strings are joined with a colon;
     * for example, hour index 9 and minute index 5 give "09:05". The popup then closes whether or
     * not a callback is set.
     */
    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        String time = String.format("%s:%s", hourWheel.getSelectedIndexObjext(), minuteWheel.getSelectedIndexObjext());
        if (callback != null) {
            callback.call(time);
        }
        dismiss();
    }

    public void setCallback(BaseCallBack<String> callback) {
        this.callback = callback;
    }
}
