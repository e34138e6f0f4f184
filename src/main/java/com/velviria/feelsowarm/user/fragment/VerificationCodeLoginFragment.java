/*
 * First step of code login: reads and validates the phone number and asks HttpApi to send a
 * verification code. On success it replaces the fragment container with
 * VerificationCodeInputFragment, carrying the full number under "data". The number is formatted as
 * in password login, with 00 and the country code added unless the code is 86. A loading dialog
 * covers the send request, and CountryCodePicker selections update the prefix label through
 * onItemClick.
 */
package com.velviria.feelsowarm.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.country.CountryCodePicker;
import com.velviria.feelsowarm.user.ui.LoginActivity;
import com.velviria.feelsowarm.user.utils.LoginPhoneFiller;
import com.velviria.feelsowarm.user.validation.InputValidator;
import com.umeng.analytics.MobclickAgent;

public class VerificationCodeLoginFragment extends BaseWarmFeelingFragment implements IOnItemClickListener {

    private EditText phoneInput;
    private CountryCodePicker countryPicker;
    private TextView countryCodeView;
    private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created with this fragment as listener so that picks reach onItemClick.
		countryPicker = new CountryCodePicker(getActivity(), this);
	}

    @Override
    protected int getLayoutId() {
        return R.layout.user_fragment_verification_code_login;
    }

    @Override
    protected void initData() {
        // Prefills the saved phone; phoneInput is bound in initViews.
        LoginPhoneFiller.fillSavedPhone(phoneInput);
    }

    @Override
    protected void initViews(View view) {
        View tvGetCode = findView(R.id.code_login_getcode);
        tvGetCode.setOnClickListener(this::onClick);
        LogPickHelper.setViewName(tvGetCode, "获取验证码");
        View tvPasswordLogin = findView(R.id.password_login);
        tvPasswordLogin.setOnClickListener(this::onClick);
        LogPickHelper.setViewName(tvPasswordLogin, "密码登录");
        countryCodeView = findViewById(R.id.number_prefix);
        countryCodeView.setOnClickListener(this::onClick);
        phoneInput = findViewById(R.id.code_login_phone);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.code_login_getcode){
            sendVerifyCode();
            MobclickAgent.onEvent(getActivity(), "V080_Login_Quicklogin_verificationcode_click");
        }
        // Password login opens as a new fragment through the host activity.
        if (id == R.id.password_login){
            ((LoginActivity) getHostActivity()).showFragment(PasswordLoginFragment.class);
        }
        if (v == countryCodeView){
            // The keyboard is hidden before the picker opens.
            KeyboardUtils.hideKeyboard(phoneInput);
			countryPicker.show(getView());
        }
    }

    private void sendVerifyCode(){
        String phone = getFullPhoneNumber();
        // A null or empty number means validation failed, so neither the dialog nor the request
        // happens.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        // The request carries this fragment's tag, and the result comes back later through the
        // lambda.
        HttpApi.sendVerifyCode(getActivity(), getTag(), phone, (success) -> { onSendCodeResult(success); });
    }

    private void onSendCodeResult(Boolean success) {
        // The dialog closes on either outcome; a failed send leaves the user on this screen.
        dismissLoadingDialog();
        if(success){
            showCodeInput();
        }
    }

    private void showCodeInput() {
        // Re-reads and re-validates the field instead of reusing the number that was sent, so
        // edits made during the request change what is passed on.
        String phone = getFullPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Bundle bundle = new Bundle();
        // VerificationCodeInputFragment reads this key in initData.
        bundle.putString("data", phone);
        ((LoginActivity) getHostActivity()).replaceFragmentByClass(R.id.fragment_container, VerificationCodeInputFragment.class, bundle, true);
    }

	@Override
    public void onItemClick(View view, int position, Object o, Object data) {
        if (o instanceof CountryCodePicker) {
            if (data instanceof String) {
                countryCodeView.setText((String) data);
            }
        }
    }

    private boolean isChinaNumber() {
        return countryPicker.getCountryCode() == 86;
    }

    private String getFullPhoneNumber() {
        String phone = phoneInput.getText().toString().trim();
        // Returns null when InputValidator rejects the input; the validator is told whether the
        // code is 86.
        if (!InputValidator.validatePhone(getActivity(), isChinaNumber(), phone)) {
            return null;
        }
        // Example: code 44 and input 7700900123 give 00447700900123.
        return isChinaNumber() ? phone : "00" + countryPicker.getCountryCode() + phone;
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
