/*
 * Resets a forgotten password for a phone number without needing a signed-in user. The number is
 * built from the typed text and the country chosen in CountryCodePicker. That one builder,
 * getPhoneNumber, feeds both the code request and the reset request, so both target the same
 * number. A successful code request starts a countdown on the request text. The confirm button
 * checks phone, code, password and the repeated password in that order, stopping at the first
 * failure, and then sends the reset; success clears the code field and goes back through the host
 * activity.
 */
package com.velviria.feelsowarm.user.forget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.ButtonCountDownTimer;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.user.MainFragment;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.api.UserApi;
import com.velviria.feelsowarm.user.country.CountryCodePicker;
import com.velviria.feelsowarm.user.ui.LoginActivity;
import com.velviria.feelsowarm.user.validation.InputValidator;

import oms.mmc.util.LogUtil;

/**
 * 找回密码
 */
public class ForgetPasswordFragment extends BaseWarmFeelingFragment implements IOnItemClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput1, passwordInput2;
    private TextView countryText;
    private TextView codeRequestText;
    private View backButton;
    private CountryCodePicker countryPicker;
    /**
     * Created on the first successful code request and reused afterwards.
     */
    protected ButtonCountDownTimer countDown;
    private View confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance with this fragment as listener, so a chosen country
        // reaches onItemClick. getPhoneNumber and the country click both depend on it.
        countryPicker = new CountryCodePicker(getActivity(), this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_forget_password_main;
    }

    @Override
    protected void initData() {
        StatusBarUtil.setLightStatusBar(getActivity(), true);
        StatusBarUtil.fitStatusBar(getActivity(), getView());
    }

    @Override
    protected void initViews(View rootView) {
        backButton = findView(R.id.login_forget_back);
        backButton.setOnClickListener(this);

        countryText = (TextView) findView(R.id.login_number_country);
        countryText.setOnClickListener(this);

        phoneInput = (EditText) findView(R.id.login_number_phone);

        codeInput = (EditText) findView(R.id.login_code_input);

        codeRequestText = (TextView) findView(R.id.login_code_req);
        codeRequestText.setOnClickListener(this);

        passwordInput1 = (EditText) findView(R.id.login_password_input_1);
        passwordInput2 = (EditText) findView(R.id.login_password_input_2);

        confirmButton = findView(R.id.login_register_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            goBack();
        } else if (v == countryText) {
            // Hides the keyboard before showing the picker over the fragment's root view.
            KeyboardUtils.hideKeyboard(phoneInput);
            countryPicker.show(getView());
        } else if (v == codeRequestText) {
            requestCode();
        } else if (v == confirmButton) {
            resetPassword();
        }
    }

    private void goBack() {
        // A null host activity makes this a no-op.
        LoginActivity activity = getHostActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void resetPassword() {
        // Null from getPhoneNumber means the number failed validation, and the press ends with a
        // prompt to enter the phone.
        String phone = getPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.getInstance().show(getActivity(), R.string.please_input_phone_num);
            return;
        }

        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().show(getActivity(), R.string.please_input_verify_code);
            return;
        }

        String password = passwordInput1.getText().toString().trim();
        if (!InputValidator.validatePassword(getActivity(), password))
            return;

        String passwordConfirm = passwordInput2.getText().toString().trim();
        // Both entries are trimmed before being compared, so surrounding spaces do not cause a
        // mismatch.
        if (!InputValidator.validatePasswordConfirm(getActivity(), password, passwordConfirm)) {
            return;
        }

        // The result arrives in onResetResult.
        UserApi.resetPassword(getActivity(), ForgetPasswordFragment.class.getSimpleName(), phone, code, password
                , this::onResetResult);
    }

    /**
     * @param result 重置密码请求的结果
     */
    private void onResetResult(HttpBaseModel result) {
        // isRequestError decides the branch; on failure the server's message is shown unchanged.
        if (!result.isRequestError()) {
            // Clears the used code before goBack.
            codeInput.setText("");
            LogUtil.logDebug("test", "重置密码成功,请重新登录");
            ToastUtils.getInstance().show(getActivity(), R.string.reset_password_success);
            goBack();
        } else {
            ToastUtils.getInstance().show(getActivity(), result.getMsg());
        }
    }

    private void requestCode() {
        String phone = getPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.getInstance().show(getActivity(), R.string.please_input_phone_num);
            return;
        }
        // The tag passed here is MainFragment's simple name rather than this class's.
        HttpApi.requestVerifyCode(getActivity(), MainFragment.class.getSimpleName(), phone, this::onCodeSent);
    }

    private void onCodeSent(Boolean isOk) {
        if (isOk) {
            startCountdown();
        } else {
            LogUtil.logDebug("test", "获取验证码失败");
        }
    }

    private void startCountdown() {
        if (countDown == null) {
            countDown = new ButtonCountDownTimer();
        }
        countDown.setTarget(codeRequestText).start();
    }

    /**
     * Whether the selected country is the default country
     * If not, the country code is appended to the phone number
     *
     * @return Phone number containing country code and phone, or null if the input is invalid
     */
    private String getPhoneNumber() {
        String phone = phoneInput.getText().toString().trim();
        // Validation is told whether the default country is picked, so the number rules can differ
        // by country. A failed check returns null.
        if (!InputValidator.validatePhone(getActivity(), countryPicker.isDefaultCountry(), phone))
            return null;

        // Example: with a non-default country whose code is 44 and input 7700, the result is
        // 00447700. With the default country the trimmed input is returned unchanged.
        if (!countryPicker.isDefaultCountry()) {
            phone = "00" + countryPicker.getCountryCode() + phone;
        }

        return phone;
    }

    @Override
    public void onItemClick(View v, int position, Object object, Object data) {
        // Only picker events carrying a String update the label. The code used to build the number
        // is read from the picker itself, not from this label.
        if (object instanceof CountryCodePicker && data instanceof String) {
            countryText.setText((String) data);
        }
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
