/*
 * Offers two microphone controls in a gesture dialog: a hands-free toggle and a mic open/close
 * button. show builds the dialog with the current talking state and a click listener.
 * readArguments takes that state plus the stored speakerphone flag, and initContent labels each
 * button with the action a tap will perform. Each tap sends a code, 2070 or 2071, to the listener
 * and dismisses the dialog. Only the hands-free tap also changes the speakerphone itself and saves
 * the new flag.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class AccompanyMicControllDialog extends BaseGestureFragmentDialog implements View.OnClickListener {

    private ImageView leaveIcon;
    private TextView leaveText;
    private ImageView wheatStateIcon;
    private TextView wheatStateText;

    /**
     * Loaded once in readArguments and never changed by a click. The toggle instead writes the
     * opposite value to storage, which the next dialog reads.
     */
    private boolean speakerOn;
    private boolean talking;

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_dialog_manager_mic_control;
    }

    public static void show(@Nullable FragmentManager fm, boolean isTalk, PublicItemClickListener listener) {
        // With a null manager, nothing is shown.
        if (fm == null) return;
        AccompanyMicControllDialog dialog = new AccompanyMicControllDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTalk", isTalk);
        dialog.setArguments(bundle);
        dialog.setItemClickListener(listener);
        dialog.show(fm, AccompanyMicControllDialog.class.getName());
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // Read from the "isOpenSpeak" key; when nothing has been saved it counts as on.
        speakerOn = SpUtils.getBooleanOrDefault("isOpenSpeak", true);
        talking = arguments.getBoolean("isTalk");
    }

    @Override
    protected void initContent(View view) {
        leaveIcon = view.findViewById(R.id.accompany_dialog_operate_leave_icon);
        leaveText = view.findViewById(R.id.accompany_dialog_operate_leave_text);
        wheatStateIcon = view.findViewById(R.id.accompany_dialog_operate_wheat_state_icon);
        wheatStateText = view.findViewById(R.id.accompany_dialog_operate_wheat_state_text);
        leaveIcon.setOnClickListener(this);
        wheatStateIcon.setOnClickListener(this);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("麦控制");
        // The labels name the next action, so with the speaker on the button offers to turn
        // hands-free off.
        updateTalkState(talking);
        if (speakerOn) {
            updateLeaveButton("免提关闭", R.drawable.ic_hands_free_closed);
        } else {
            updateLeaveButton("免提开启", R.drawable.ic_hands_fress_open);
        }
    }

    private void updateTalkState(boolean talk) {
        // Keeps the field in step with the label being shown.
        this.talking = talk;
        if (talk) {
            updateWheatButton("点击闭麦", R.drawable.ic_mic_closed_in_composite_dialog);
        } else {
            updateWheatButton("点击开麦", R.drawable.ic_mic_open_in_composite_dialog);
        }
    }

    private void updateLeaveButton(String text, int resId) {
        leaveText.setText(text);
        leaveIcon.setImageResource(resId);
    }

    @Override
    public int getScreenHeight() {
        // Converts 500 dp to pixels; at a display density of 2 this gives 1000.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, getResources().getDisplayMetrics());
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v == leaveIcon) {
            notifyItemClick(null, 2070, new Object[0]);
            LiveService liveService = ServiceRouter.getService(LiveService.class);
            // Sets the speakerphone to the opposite of the loaded state and saves that same value,
            // so the setting and the next dialog's label agree. The toast reports the new state.
            liveService.setEnableSpeakerphone(!speakerOn);
            SpUtils.putBoolean("isOpenSpeak", !speakerOn);
            if (!speakerOn) {
                ToastUtils.getInstance().show(R.string.open_hand_free_success);
            } else {
                ToastUtils.getInstance().show(R.string.close_hand_free_success);
            }
            dismiss();

        } else if (v == wheatStateIcon) {
            // This button changes no state here. It only passes code 2071 to the listener and
            // closes.
            notifyItemClick(null, 2071, new Object[0]);
            dismiss();
        }
    }

    private void updateWheatButton(String text, int resId) {
        wheatStateText.setText(text);
        wheatStateIcon.setImageResource(resId);
    }

}
