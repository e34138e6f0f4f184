/*
 * Second step of code login: takes the phone number passed under the "data" argument, lets the
 * user type the received code and logs in with it. The resend countdown starts as soon as the
 * screen loads, because the previous screen has just sent a code. When CodeInputView reports a
 * full code, the characters are joined, validated and sent through UserApi.login. The result goes
 * to LoginActivity.onLoginResult, whose callback clears the entered code on failure.
 */
package com.velviria.feelsowarm.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ButtonCountDownTimer;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.user.MainFragment;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.api.UserApi;
import com.velviria.feelsowarm.user.ui.LoginActivity;
import com.velviria.feelsowarm.user.validation.InputValidator;
import com.velviria.feelsowarm.user.view.codeinputview.CodeInputView;
import com.umeng.analytics.MobclickAgent;

public class VerificationCodeInputFragment extends BaseWarmFeelingFragment {

    private String phoneNumber;
    private CodeInputView codeInputView;
    private TextView sendTipsView;
    /**
     * Created lazily and reused across resends; reset in onDestroy.
     */
    protected ButtonCountDownTimer codeCountDown;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.user_fragment_verification_code;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key is set by VerificationCodeLoginFragment.showCodeInput. Without arguments
            // phoneNumber stays null, and submitting shows the enter-phone toast.
            phoneNumber = bundle.getString("data");
        }
        // Uses sendTipsView, so initViews must already have run.
        startCountdown();
    }

    private void goBack(View view) {
        getActivity().onBackPressed();
    }

    @Override
    protected void initViews(View view) {
        findView(R.id.user_fragment_verification_code_back).setOnClickListener(backView -> goBack(backView));
        sendTipsView = findViewById(R.id.code_input_send_tips);
        sendTipsView.setOnClickListener(this);
        codeInputView = findViewById(R.id.code_input_view);
        // Fires when the view reports a ready code, handing the characters to onCodeCompleted.
        codeInputView.setCodeReadyListener(characters -> onCodeCompleted(characters));
    }

    private void onCodeCompleted(Character[] characters) {
        StringBuilder builder = new StringBuilder(characters.length);
        for (Character character : characters) {
            // Unboxes each Character; the builder's capacity equals the code length.
            builder.append((char) character);
        }
        submitQuickLogin(builder.toString());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (sendTipsView==v) {
            resendVerifyCode();
        }
    }

    private void submitQuickLogin(String code) {
        MobclickAgent.onEvent(getActivity(), "V080_Login_Quicklogin_Loginbutton_click");
        String phone = phoneNumber;
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.getInstance().show(getActivity(), R.string.please_input_phone_num);
            return;
        }
        // On a validation failure it returns without a request, and the entered code stays on
        // screen.
        if (!InputValidator.validateVerifyCode(getActivity(), code)) {
            return;
        }
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        // A code with a null password selects code login.
        UserApi.login(getActivity(), MainFragment.class.getSimpleName(), phone, code, null,
                userInfo -> { handleLoginResult(phone, userInfo); });
    }

    private void handleLoginResult(String phone, UserInfo userInfo) {
        dismissLoadingDialog();
        // The result is dropped when the host is not a LoginActivity, including when
        // getHostActivity returns null. Otherwise VerificationCodeLoginFragment is reported as the
        // source screen.
        if (!(getHostActivity() instanceof LoginActivity)) {
            return;
        }
        ((LoginActivity) getHostActivity()).onLoginResult(userInfo, phone, VerificationCodeLoginFragment.class,
                b -> clearCodeOnFailure(b));
    }

    /**
     * A false flag empties the code cells so the user can type the code again.
     */
    private void clearCodeOnFailure(boolean loginSucceeded) {
        if (!loginSucceeded) {
            codeInputView.setCode("");
        }
    }

    private void resendVerifyCode() {
        // The send button stays disabled during the request; onSendCodeResult then either starts a
        // fresh countdown or re-enables it on failure.
        disableSendButton();
        HttpApi.sendVerifyCode(getActivity(), getTag(), phoneNumber, this::onSendCodeResult);
    }

    private void onSendCodeResult(Boolean success) {
        if (success) {
            startCountdown();
        } else {
            enableSendButton();
        }
    }

    private void startCountdown() {
        disableSendButton();
        if (codeCountDown == null) {
            codeCountDown = new ButtonCountDownTimer();
        }
        // Binds the timer to the resend text so the countdown drives that view.
        codeCountDown.setTarget(sendTipsView).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (codeCountDown != null) {
            codeCountDown.reset();
        }
        dismissLoadingDialog();
    }

    private void enableSendButton() {
        sendTipsView.setClickable(true);
        sendTipsView.setEnabled(true);
    }

    private void disableSendButton() {
        sendTipsView.setClickable(false);
        sendTipsView.setEnabled(false);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
