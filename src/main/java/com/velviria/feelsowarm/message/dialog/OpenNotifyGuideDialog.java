/*
 * A dialog fragment that asks the user to turn on push notifications. Building its views sets the
 * message-center service's "notify dialog shown" state to true, and closing it through
 * dismissAllowingStateLoss sets it back to false. The confirm button logs an event and opens the
 * system notification settings. The cancel button logs its own event and closes the dialog.
 */
package com.velviria.feelsowarm.message.dialog;

import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.BaseGuideDialog;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

/**
 * 开启通知引导窗
 */
public class OpenNotifyGuideDialog extends BaseGuideDialog implements View.OnClickListener {
    private TextView confirmBtn;
    private TextView cancelTv;

    @Override
    protected int getLayoutId() {
        return R.layout.message_dialog_open_notify_guide;
    }

    @Override
    protected void initViews(View view) {
        confirmBtn = view.findViewById(R.id.message_dialog_guide_confirm_btn);
        cancelTv = view.findViewById(R.id.dialog_guide_friend_cancel_tv);

        confirmBtn.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        // The shown flag is raised when the views are built and cleared again in
        // dismissAllowingStateLoss(), which the taps call.
        ServiceRouter.getService(MsgCenterService.class).setPushNotifyDialogState(true);
    }

    /**
     * Each button records its tracking event before acting. Confirm returns early without closing
     * when there is no context; otherwise it opens the settings and then dismisses.
     */
    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v == confirmBtn) {
            PageLoadTracker.onEvent("V100_Messagenotificationpopover_startbutton_clicks");
            if (getContext() == null) {
                return;
            }
            AppUtils.openNotificationSettings(getContext());
            dismissAllowingStateLoss();
        } else if (v == cancelTv) {
            PageLoadTracker.onEvent("V100_Messagenotificationpopover_talklaterbutton_clicks");
            dismissAllowingStateLoss();
        }
    }

    /**
     * The state reset runs after the superclass dismissal.
     */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        ServiceRouter.getService(MsgCenterService.class).setPushNotifyDialogState(false);
    }
}
