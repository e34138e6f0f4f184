/*
 * A popup for choosing whether order notices are received and during which daily time window. On
 * creation it fetches the current setting and shows it, falling back to defaults when the fetch
 * fails. The toggle and time pickers edit the shared sendOrderModel and set hasChanged. On
 * dismiss, a changed and valid setting is passed to the callback; an invalid time range keeps the
 * popup open and shows a toast.
 */
package com.velviria.feelsowarm.message.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.ToggleView;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.model.SendOrderModel;

public class SendOrderSettingDialog extends BasePopupWindow {

    private TextView startTimeTv;
    private TextView endTimeTv;
    private SendOrderModel sendOrderModel;
    private ToggleView statusToggle;

    private View rootView;
    private boolean hasChanged;
    private View timePopup;

    public SendOrderSettingDialog(Context context) {
        super(context);

        // A translucent black background that dims the screen behind the popup.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4d000000")));
    }

    @Override
    protected void initContent(View view) {
        rootView = view;
        view.findViewById(R.id.message_dialog_send_order_settings_close).setOnClickListener(this);
        startTimeTv = view.findViewById(R.id.message_dialog_send_order_settings_time_start);
        startTimeTv.setOnClickListener(this);
        endTimeTv = view.findViewById(R.id.message_dialog_send_order_settings_time_end);
        statusToggle = view.findViewById(R.id.message_dialog_send_order_settings_status);
        endTimeTv.setOnClickListener(this);

        statusToggle.setOnCheckChangeListener((checked) -> applyReceiveStatus(checked));
        // Both the success and error paths call refreshUi. On error, the model is still null
        // there, so defaults get filled in and the popup is never left empty.
        HttpClient.getInstance().get("1", "/live/lobby/company/msg/switch",
                null, false, new GsonCallback<SendOrderModel>() {
                    @Override
                    public void handleData(SendOrderModel data) {
                        sendOrderModel = data;
                        refreshUi();
                    }

                    @Override
                    public void onError(Response<SendOrderModel> response) {
                        super.onError(response);
                        refreshUi();
                    }
                });
    }

    /**
     * The time fields are enabled only while receiving is on. Until the model exists, the toggle
     * changes only the UI and does not count as a change.
     */
    private void applyReceiveStatus(boolean checked) {
        startTimeTv.setEnabled(checked);
        endTimeTv.setEnabled(checked);
        if (sendOrderModel == null) {
            return;
        }
        sendOrderModel.setReceive_status(checked ? "1" : "0");
        hasChanged = true;
    }

    /**
     * Closes right away when nothing was edited or no callback is set. Otherwise the toggle state
     * is copied into the model again, and with receiving on, the range must be valid before the
     * callback gets the model and the popup closes.
     */
    @Override
    public void dismiss() {
        if (!hasChanged || callBack == null) {
            super.dismiss();
            return;
        }

        sendOrderModel.setReceive_status(statusToggle.isChecked() ? "1" : "0");
        if (statusToggle.isChecked() && isTimeRangeInvalid()) {
            ToastUtils.getInstance().show(R.string.accompany_time_select_limit);
        } else {
            callBack.call(sendOrderModel);
            super.dismiss();
        }
    }

    /**
     * A start hour above 0 with an end hour of 0 is accepted as a window that runs past midnight.
     * For example, 22:00 to 00:30 gives startTime[0] = 22 and endTime[0] = 0, so it returns false.
     */
    private boolean isTimeRangeInvalid() {
        int[] endTime = parseTime(sendOrderModel.getEnd_time());
        int[] startTime = parseTime(sendOrderModel.getStart_time());
        if (startTime[0] > 0 && endTime[0] == 0) {
            return false;
        }
        // Otherwise the range is invalid when the start is not before the end.
        // For example, 10:30 to 10:30 is invalid and 10:00 to 10:30 is valid.
        return startTime[0] * 60 + startTime[1] >= endTime[0] * 60 + endTime[1];
    }

    /**
     * Expects "HH:mm" and returns {hour, minute}; null gives {0, 0}. A string without ':' throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    private int[] parseTime(String time) {
        if (time == null) {
            return new int[]{0, 0};
        }

        String[] split = time.split(":");
        return new int[]{Integer.valueOf(split[0]), Integer.valueOf(split[1])};
    }

    /**
     * The fallback model has receiving on and the full day from 00:00 to 23:59. After this runs,
     * sendOrderModel is never null, so later edits are recorded.
     */
    private void refreshUi() {
        if (sendOrderModel == null) {
            sendOrderModel = new SendOrderModel();
            sendOrderModel.setReceive_status("1");
            sendOrderModel.setStart_time("00:00");
            sendOrderModel.setEnd_time("23:59");
        }

        statusToggle.setOpen("1".equals(sendOrderModel.getReceive_status()));
        startTimeTv.setText(sendOrderModel.getStart_time());
        endTimeTv.setText(sendOrderModel.getEnd_time());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_dialog_send_order_setting;
    }

    @Override
    public void onClick(View v) {
        if (v == endTimeTv) {
            showTimePicker(1);
        } else if (v == startTimeTv) {
            showTimePicker(0);
        } else if (v.getId() == R.id.message_dialog_send_order_settings_close) {
            dismiss();
        }
    }

    /**
     * @param type 0:开始时间 1:结束时间
     */
    private void showTimePicker(int type) {
        if (timePopup == null) {
            timePopup = LayoutInflater.from(getContext()).inflate(R.layout.message_dialog_time_select, null, false);
        }
        TimeSelectPopup timeSelect = new TimeSelectPopup(timePopup);
        timeSelect.setCallback((data) -> onTimeSelected(type, data));
        try {
            timeSelect.showAsDropDown(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, -10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param type 0:开始时间 1:结束时间
     */
    private void onTimeSelected(int type, String data) {
        if (sendOrderModel == null) {
            return;
        }
        if (type == 0) {
            startTimeTv.setText(data);
            sendOrderModel.setStart_time(data);
        } else {
            endTimeTv.setText(data);
            sendOrderModel.setEnd_time(data);
        }
        hasChanged = true;
    }
}
