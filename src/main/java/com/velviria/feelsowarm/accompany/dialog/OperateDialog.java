/*
 * Bottom menu for a live audio room with two actions: toggling the speakerphone and the
 * microphone. The speakerphone state lives in the "isOpenSpeak" preference and defaults to on. The
 * caller passes the microphone state as the "isTalk" argument. Each tap reports a click code and
 * closes the dialog.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.os.Bundle;
import android.support.v4.app.BaseDialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class OperateDialog extends BaseDialogFragment {

    private ImageView leaveIcon, wheatStateIcon;
    private TextView leaveText, wheatStateText;
    private boolean isOpenSpeak;
    private boolean isTalk;

    @Override
    protected void initArgs(Bundle bundle) {
        // Read again each time the dialog is created, so a toggle saved by onClick shows correctly
        // the next time the dialog opens.
        isOpenSpeak = SpUtils.getBooleanOrDefault("isOpenSpeak", true);
        isTalk = bundle.getBoolean("isTalk");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_dialog_operate;
    }

    @Override
    protected void initViews(View rootView) {
        leaveIcon = rootView.findViewById(R.id.accompany_dialog_operate_leave_icon);
        leaveText = rootView.findViewById(R.id.accompany_dialog_operate_leave_text);
        wheatStateIcon = rootView.findViewById(R.id.accompany_dialog_operate_wheat_state_icon);
        wheatStateText = rootView.findViewById(R.id.accompany_dialog_operate_wheat_state_text);

        leaveIcon.setOnClickListener(this);
        wheatStateIcon.setOnClickListener(this);

        updateWheatState(isTalk);
        if (isOpenSpeak) {
            updateLeaveState("点击关闭免提", R.drawable.ic_openhf);
        } else {
            updateLeaveState("点击开启免提", R.drawable.ic_closehf);
        }
    }

    private void updateWheatState(boolean isTalk) {
        this.isTalk = isTalk;
        // When true, shows the prompt to open the mic with the open-mic icon; when false, shows
        // the prompt to mute.
        if (isTalk) {
            updateWheatView("点击开麦", R.drawable.btn_clickopen);
        } else {
            updateWheatView("点击闭麦", R.drawable.btn_clickmute);
        }
    }

    private void updateLeaveState(String str, int res) {
        leaveText.setText(str);
        leaveIcon.setImageResource(res);
    }

    @AutoDataInstrumented
    @Override
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v == leaveIcon) {
            click(null, 2070);
            LiveService service = ServiceRouter.getService(LiveService.class);
            // Flips the stored value, applies it to LiveService and saves it. The isOpenSpeak
            // field keeps its old value, and the dialog dismisses right after.
            boolean openSpeak = !isOpenSpeak;
            service.setEnableSpeakerphone(openSpeak);
            SpUtils.putBoolean("isOpenSpeak", openSpeak);
            if(openSpeak) {
                showToast("开启免提成功");
            }else {
                showToast("关闭免提成功");
            }
            dismiss();

        } else if (v == wheatStateIcon) {
            // Only reports click code 2071 and closes; this branch does not change the microphone
            // text or icon itself.
            click(null, 2071);
            dismiss();
        }
    }

    private void updateWheatView(String str, int res) {
        wheatStateText.setText(str);
        wheatStateIcon.setImageResource(res);
    }
}
