/*
 * First step of changing the bound phone. A code is sent to the user's current number, and the
 * code the user enters is checked with the server. On success the host LoginDisplayActivity
 * replaces this fragment with BindNewPhoneFragment, where the new number is entered. The current
 * number appears masked in a tip, and the user info read in initData is the state that requestCode
 * relies on.
 */
package com.velviria.feelsowarm.user.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.ButtonCountDownTimer;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.MainFragment;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.api.UserApi;
import com.velviria.feelsowarm.user.change.ChangePasswordFragment;
import com.velviria.feelsowarm.user.ui.LoginDisplayActivity;

import java.util.Locale;

/**
 * 发送验证码，更改手机号
 */
public class ChangePhoneFragment extends BaseWarmFeelingFragment implements View.OnClickListener {

    private Button nextButton;
    private TextView codeRequestText;
    private EditText codeInput;
    private TextView tipsText;
    private UserInfo userInfo;
    /**
     * Created on the first successful code request and reset in onDestroy.
     */
    protected ButtonCountDownTimer countDown;

    @Override
    protected int getLayoutId() {
        return R.layout.user_fragment_change_phone;
    }

    @Override
    protected void initData() {
        // Left null when no user info exists. requestCode then reports the failure and closes the
        // screen.
        userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo();
        if (userInfo == null) {
            return;
        }
        String userPhone = userInfo.getPhone();
        if (!TextUtils.isEmpty(userPhone)) {
            // Keeps the first three and last three characters with five asterisks between, so
            // 12345678901 becomes 123*****901. The phone needs at least three characters.
            String tips = userPhone.substring(0, 3) + "*****" + userPhone.substring(userPhone.length() - 3, userPhone.length());
            // Locale.CHINA fixes the locale used to format the tip text.
            tipsText.setText(String.format(Locale.CHINA, getString(R.string.user_change_phone_tips_text), tips));
        }
    }

    @Override
    protected void initViews(View rootView) {
        tipsText = (TextView) findView(R.id.login_change_phone_tips_text);
        codeRequestText = (TextView) findView(R.id.login_code_req);
        codeRequestText.setOnClickListener(this);
        nextButton = (Button) findView(R.id.login_change_password_next);
        nextButton.setOnClickListener(this);
        codeInput = (EditText) findView(R.id.login_code_input);
    }

    @Override
    public void onClick(View v) {
        if (v == codeRequestText) {
            requestCode();
        } else if (v == nextButton) {
            verifyOldPhone();
        }
    }

    private void verifyOldPhone() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().show(getActivity(), R.string.user_change_phone_verifycode_empty);
            return;
        }

        // Only the code is sent; no phone number is passed here.
        UserApi.verifyOldPhone(getActivity(), this.getClass().getSimpleName(), code, this::onVerifyResult);
    }

    private void onVerifyResult(StateResult result) {
        // Any failure shows a fixed wrong-code message rather than the server's message.
        if (result.isStateActive()) {
            ((LoginDisplayActivity) getActivity()).switchFragment(ChangePhoneFragment.class, BindNewPhoneFragment.class, true);
        } else {
            ToastUtils.getInstance().show(getActivity(), R.string.user_change_phone_verifycode_error);
        }
    }

    private void requestCode() {
        if (userInfo == null) {
            ToastUtils.getInstance().show(R.string.get_user_data_fail);
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        String phone = userInfo.getPhone();
        // With no stored number the press does nothing and no code is requested.
        if (TextUtils.isEmpty(phone))
            return;


        HttpApi.requestVerifyCode(getActivity(), MainFragment.class.getSimpleName(), phone, this::onCodeSent);
    }

    private void onCodeSent(Boolean isOk) {
        // A failed request is ignored, so the request text can simply be pressed again.
        if (isOk) {
            startCountdown();
        }
    }

    private void startCountdown() {
        if (countDown == null) {
            countDown = new ButtonCountDownTimer();
        }
        countDown.setTarget(codeRequestText).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep updating the request text after the fragment is
        // gone.
        if (countDown != null) {
            countDown.reset();
        }
    }
}
