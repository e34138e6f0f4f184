/*
 * Binds a new phone number to the signed-in user. The user picks a country, enters a number,
 * requests a code for it and submits the code. Whenever the country code is not 86, the number
 * sent is prefixed with 00 and the country code. On success the new number is written to a clone
 * of the stored user info, which is saved asynchronously, and the host activity is finished.
 */
package com.velviria.feelsowarm.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.ButtonCountDownTimer;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.MainFragment;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.api.UserApi;
import com.velviria.feelsowarm.user.country.CountryCodePicker;
import com.velviria.feelsowarm.user.validation.InputValidator;

import oms.mmc.util.LogUtil;

/**
 * 绑定新手机号
 */
public class BindNewPhoneFragment extends BaseWarmFeelingFragment implements IOnItemClickListener {

    private Button nextButton;
    private TextView countryText;
    private TextView codeRequestText;
    private CountryCodePicker countryPicker;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Created on the first successful code request and reset in onDestroy.
     */
    protected ButtonCountDownTimer countDown;
    private UserService userService;
    /**
     * A clone of the stored user info taken in onCreate. onBindResult sets its phone and hands it
     * to the service to save.
     */
    private UserInfo userInfo;

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countryPicker = new CountryCodePicker(getActivity(), this);
        userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // getUserInfo must return a non-null value here, since clone is called on it directly.
        userInfo = userService.getUserInfo(getActivity()).clone();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_fragment_bind_phone;
    }

    @Override
    protected void initViews(View rootView) {
        countryText = (TextView) findView(R.id.login_number_country);
        countryText.setOnClickListener(this);
        phoneInput = (EditText) findView(R.id.login_number_phone);
        codeInput = (EditText) findView(R.id.login_code_input);
        codeRequestText = (TextView) findView(R.id.login_code_req);
        codeRequestText.setOnClickListener(this);
        nextButton = (Button) findView(R.id.login_change_password_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == countryText) {
            KeyboardUtils.hideKeyboard(phoneInput);
            countryPicker.show(getView());
        } else if (v == codeRequestText) {
            requestCode();
        } else if (v == nextButton) {
            bindNewPhone();
        }
    }

    private void bindNewPhone() {
        // The code is checked before the number, so an empty code is reported even when the number
        // is also invalid.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().show(getActivity(), R.string.user_change_phone_verifycode_empty);
            return;
        }

        // Null means validation failed, and the press ends with no further message here.
        String fullPhone = getFullPhone();
        if (fullPhone == null) {
            return;
        }
        UserApi.changePhone(getActivity(), this.getClass().getSimpleName(),
                fullPhone, code,
                this::onBindResult);
    }

    private void onBindResult(StateResult result) {
        // A false state shows the server's message and keeps the screen open.
        if(result.isStateActive()){
            ToastUtils.getInstance().show(getActivity(), R.string.user_bind_phone_success);
            // The saved phone is the trimmed field text, without the country prefix added for the
            // request.
            String phone = phoneInput.getText().toString().trim();
            userInfo.setPhone(phone);
            userService.updateUserInfoAsynchronous(getActivity(), userInfo);
            // Finishes the host activity right after starting the asynchronous save, without
            // waiting for it.
            getActivity().finish();
        } else {
            ToastUtils.getInstance().show(getActivity(), result.getMsg());
        }
    }

    @Override
    public void onItemClick(View v, int position, Object object, Object data) {
        if (object instanceof CountryCodePicker && data instanceof String) {
            countryText.setText((String) data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDown != null) {
            // Stops the countdown so it does not keep updating the request text after the fragment
            // is gone.
            countDown.reset();
        }
    }

    /**
     * Code 86 counts as the default country; any other code gives the number the international
     * prefix.
     */
    private boolean isChinaNumber() {
        return countryPicker.getCountryCode() == 86;
    }

    private String getFullPhone() {
        String phone = phoneInput.getText().toString().trim();
        boolean isDefault = isChinaNumber();
        if (!InputValidator.validatePhone(getActivity(), isDefault, phone))
            return null;

        if (!isDefault) {
            // Example: country code 44 and input 7700 give 00447700, while code 86 leaves 7700 as
            // typed.
            phone = "00" + countryPicker.getCountryCode() + phone;
        }

        return phone;
    }

    /**
     * Builds the number the same way getFullPhone does, by its own inline logic. The tag sent is
     * MainFragment's simple name.
     */
    private void requestCode() {
        String phone = phoneInput.getText().toString().trim();

        boolean isDefault = countryPicker.getCountryCode() == 86;
        if (!InputValidator.validatePhone(getActivity(), isDefault, phone))
            return;

        if (!isDefault) {
            phone = "00" + countryPicker.getCountryCode() + phone;
        }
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

}
