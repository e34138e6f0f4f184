/*
 * A popup asking to confirm deleting all messages, with a submit button and a cancel button. Only
 * submit reports back, by passing the string "delete" to the callback set on the popup.
 */
package com.velviria.feelsowarm.message.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.message.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class DeleteAllDialog extends BasePopupWindow {
    private TextView titleTv;
    private TextView submitBtn;
    private TextView cancelBtn;

    public DeleteAllDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContent(View view) {
        titleTv = view.findViewById(R.id.message_dialog_bottom_two_btn_title);
        submitBtn = view.findViewById(R.id.message_dialog_bottom_two_btn_submit);
        cancelBtn = view.findViewById(R.id.message_dialog_bottom_two_btn_cancel);

        submitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_delete_all_dialog;
    }

    /**
     * Any tap on either button closes the popup. The callback runs only for submit, and only when
     * one is set.
     */
    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v.getId() == R.id.message_dialog_bottom_two_btn_submit
                && callBack != null) {
            callBack.call("delete");
        }
        dismiss();
    }
}
