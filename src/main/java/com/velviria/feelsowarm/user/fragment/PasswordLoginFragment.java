/*
 * Logs in with a phone number and password. The number comes from the input field and gets 00 plus
 * the picked country code unless that code is 86; it is passed with the trimmed password to
 * UserApi.login, and the result goes to LoginActivity.onLoginResult. Country choices from
 * CountryCodePicker come back through onItemClick and update the prefix label. The other buttons
 * leave through the host's back handling or open ForgetPasswordFragment.
 */
package com.velviria.feelsowarm.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.user.MainFragment;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.api.UserApi;
import com.velviria.feelsowarm.user.country.CountryCodePicker;
import com.velviria.feelsowarm.user.forget.ForgetPasswordFragment;
import com.velviria.feelsowarm.user.ui.LoginActivity;
import com.velviria.feelsowarm.user.utils.LoginPhoneFiller;
import com.umeng.analytics.MobclickAgent;

public class PasswordLoginFragment extends BaseWarmFeelingFragment implements IOnItemClickListener {

    private EditText phoneInput;
    /**
     * Its current country code decides how the phone number is formatted.
     */
    private CountryCodePicker countryPicker;
    private TextView countryCodeView;
    private EditText passwordInput;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the views exist; onItemClick later writes the chosen code into
        // countryCodeView.
        countryPicker = new CountryCodePicker(getActivity(), this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_fragment_password_login;
    }

    @Override
    protected void initData() {
        // Prefills the phone field, which relies on phoneInput having been bound in initViews
        // first.
        LoginPhoneFiller.fillSavedPhone(phoneInput);
    }

    @Override
    protected void initViews(View view) {
        countryCodeView = findViewById(R.id.number_prefix);
        phoneInput = findViewById(R.id.code_login_phone);
        passwordInput = findViewById(R.id.login_phone_password);

        countryCodeView.setOnClickListener(this);
        findViewById(R.id.code_login).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.password_login_comfire).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        // Hides the keyboard first so it does not cover the picker.
        if (v == countryCodeView) {
            KeyboardUtils.hideKeyboard(phoneInput);
            countryPicker.show(getView());
        }

        if (id == R.id.password_login_comfire) {
            loginWithPassword();
            MobclickAgent.onEvent(getActivity(), "V080_Login_Passwordlogin_Loginbutton_click");
        }

        // Leaves through the host's back handling instead of opening VerificationCodeLoginFragment
        // directly.
        if (id == R.id.code_login) {
            ((LoginActivity) getHostActivity()).onBackPressed();
        }

        if (id == R.id.forget_password) {
            ((LoginActivity) getHostActivity()).showFragment(ForgetPasswordFragment.class);
            MobclickAgent.onEvent(getActivity(), "V080_Login_Passwordlogin_Forget_click");
        }
    }


    private void loginWithPassword() {

        String phone = buildFullPhoneNumber();
        // An empty result stops silently. For codes other than 86 the 00 prefix keeps the string
        // non-empty, so only the 86 case stops here.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.getInstance().show(getActivity(), R.string.please_input_password);
            return;
        }

        // A null code together with a password selects password login; the result arrives later in
        // handleLoginResult.
        UserApi.login(getActivity(), MainFragment.class.getSimpleName(), phone, null, password,
                userInfo -> { handleLoginResult(phone, userInfo); });
    }

    private void handleLoginResult(String phone, UserInfo userInfo) {
        dismissLoadingDialog();
        LoginActivity activity = getHostActivity();
        // If the host is gone, only a toast is shown through the application context, using the
        // message carried by userInfo or else login_fail.
        if (activity == null) {
            ToastUtils.getInstance().showModelMsgOr(BaseApplication.getApplication(), userInfo, R.string.login_fail);
        } else {
            // The phone passed on includes any international prefix.
            activity.onLoginResult(userInfo, phone, PasswordLoginFragment.class, PasswordLoginFragment::consumeFlag);
        }
    }

    /**
     * Ignores the success flag from onLoginResult; the form is left as typed.
     */
    private static void consumeFlag(boolean ignore) {
    }

    private boolean isChinaNumber() {
        return countryPicker.getCountryCode() == 86;
    }

    private String buildFullPhoneNumber() {
        String phone = phoneInput.getText().toString().trim();
        // Example: code 852 and input 12345678 give 0085212345678, while code 86 leaves the input
        // unchanged.
        return isChinaNumber() ? phone : "00" + countryPicker.getCountryCode() + phone;
    }

	@Override
    public void onItemClick(View view, int position, Object o, Object data) {
        // Only String payloads coming from CountryCodePicker update the label; anything else is
        // ignored.
        if (o instanceof CountryCodePicker) {
            if (data instanceof String) {
                countryCodeView.setText((String) data);
            }
        }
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
