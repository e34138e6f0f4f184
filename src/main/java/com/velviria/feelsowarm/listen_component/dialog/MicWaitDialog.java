/*
 * Shows a non-cancellable invitation from a named user to take the mic, with a 30-second
 * countdown. The constructor builds the views, starts the timer and fetches the current UserInfo
 * through the Router's UserService. Accepting or refusing cancels the timer and reports code 1115
 * or 1116 with the user's wf id to the listener. If the timer runs out first, onFinish shows a
 * toast and reports 1116 itself. After reporting, each path dismisses the dialog, subject to its
 * own checks.
 */
package com.velviria.feelsowarm.listen_component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.util.ColorUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.lang.ref.WeakReference;

import oms.mmc.util.DensityUtils;

public class MicWaitDialog extends Dialog implements View.OnClickListener {
    private TextView upButton;
    private TextView tipView;
    private View noUpButton;
    private IOnItemClickListener listener;
    /**
     * A weak reference does not keep the context alive while the timer is pending, so get() can
     * return null by the time onFinish runs.
     */
    private WeakReference<Context> contextRef;
    private UserInfo userInfo;
    private TextView countdownView;
    private int countdownColor;

    /**
     * 30500 ms rather than 30000 makes the first tick read 30500 / 1000 = 30, so the display
     * starts at 30 seconds instead of 29; ticks come every 1000 ms.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30500, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int time = (int) (millisUntilFinished / 1000);
            // Pads single digits with a leading zero, e.g. 7 becomes "07", so the seconds always
            // take two characters.
            String second = time < 10 ? "0" + String.valueOf(time) : String.valueOf(time);
            String str = String.format("请在%1$s秒内作出回应哦", second);
            SpannableString spannableString = new SpannableString(str);
            // Characters 2 to 4 are the two digits that follow the two-character prefix; this
            // holds only because of the zero padding above.
            spannableString.setSpan(new ForegroundColorSpan(countdownColor), 2, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            countdownView.setText(spannableString);
        }

        @Override
        public void onFinish() {
            ToastUtils.getInstance().show(contextRef.get(), R.string.time_out_auto_cancel_up_mic);
            if (listener != null) {
                // A timeout is reported as a refusal, with the same 1116 code the refuse button
                // sends.
                listener.onItemClick(noUpButton, 1116, MicWaitDialog.this, userInfo.getWf_id());
            }
            // Dismisses only when DensityUtils.isFinishing reports false for the held context.
            if (!DensityUtils.isFinishing(contextRef.get())) {
                dismiss();
            }
        }
    };

    public MicWaitDialog(@NonNull Context context, @NonNull String userName) {
        this(context, R.style.baseCustomDialog, userName);
    }

    public MicWaitDialog(@NonNull Context context, int themeResId, @NonNull String userName) {
        super(context, themeResId);
        setContentView(R.layout.listen_mic_wait_dialog);
        contextRef = new WeakReference<>(context);
        upButton = findViewById(R.id.listen_mic_wait_up);
        tipView = findViewById(R.id.listen_mic_wait_tip);
        noUpButton = findViewById(R.id.listen_mic_wait_no_up);
        upButton.setOnClickListener(this);
        noUpButton.setOnClickListener(this);
        // Neither back nor outside touches close it, so the only exits are the two buttons or the
        // timeout.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        countdownView = findViewById(R.id.listen_mic_wait_miao);
        // The countdown begins at construction, not when the dialog is shown.
        countDownTimer.start();
        countdownColor = ColorUtils.getColor(R.color.base_common_color5);

        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // userInfo supplies the wf id sent with every code, from both buttons and the timeout.
        userInfo = userService.getUserInfo(context);
        String tip = String.format("%1$s邀请你上麦啦~", userName);
        tipView.setText(tip);
    }

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        // Cancelling first stops onFinish from sending a second report after the user has
        // answered.
        countDownTimer.cancel();
        // Without a listener the timer is already cancelled but the dialog stays open.
        if (listener == null) {
            return;
        }
        // 1115 接受上麦邀请，1116 拒绝上麦邀请
        if (v == upButton) {
            upButton.setText("已上麦");
            listener.onItemClick(upButton, 1115, this, userInfo.getWf_id());
        } else if (v == noUpButton) {
            listener.onItemClick(upButton, 1116, this, userInfo.getWf_id());
        }
        dismiss();
    }
}
