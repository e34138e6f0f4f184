/*
 * Registration screen hosted by LoginDisplayActivity. It collects a phone number, a verification
 * code and a password, requests codes and submits the registration. getPhoneNumber validates the
 * number and builds the dialable form for both the code request and the submit. On submit, a
 * loading dialog stays open across UserApi.register and then ImSessionManager.login; each failure
 * branch dismisses it, and onSyncResult dismisses it on the success path. After a full success the
 * user is saved, posted on the event bus and the host activity finishes. Back and the login link
 * both switch to MainFragment and remove this fragment.
 */
package com.velviria.feelsowarm.user.register;

import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtils;
import com.velviria.feelsowarm.base.util.ButtonCountDownTimer;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImSessionManager;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.SuperAdminUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.MainFragment;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.api.UserApi;
import com.velviria.feelsowarm.user.country.CountryCodePicker;
import com.velviria.feelsowarm.user.ui.LoginDisplayActivity;
import com.velviria.feelsowarm.user.validation.InputValidator;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.util.LogUtil;

public class RegisterFragment extends BaseWarmFeelingFragment implements IOnItemClickListener {
    private TextView agreeText;
    private TextView goLoginText;
    private ImageView eyeIcon;
    /**
     * Starts false and flips on each eye-icon tap.
     */
    private boolean passwordVisible;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView countryText;
    private View backView;
    private TextView codeRequestText;
    private View confirmView;

    /**
     * Created in onCreate with this fragment as its item listener; the selected label arrives in
     * onItemClick.
     */
    private CountryCodePicker countryHelper;
    /**
     * Created lazily on the first successful code request, then reused for later ones.
     */
    private ButtonCountDownTimer countdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before initViews runs, because getPhoneNumber and the country click both depend on
        // it.
        countryHelper = new CountryCodePicker(getActivity(), this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_register_main;
    }

    @Override
    protected void initViews(View view) {
        agreeText = findViewById(R.id.login_register_agree);
        agreeText.setOnClickListener(this);

        goLoginText = findViewById(R.id.login_register_go_login);
        goLoginText.setOnClickListener(this);

        eyeIcon = findViewById(R.id.login_password_eye);
        eyeIcon.setOnClickListener(this);

        phoneInput = findViewById(R.id.login_number_phone);
        codeInput = findViewById(R.id.login_code_input);
        passwordInput = findViewById(R.id.login_password_input);

        countryText = findViewById(R.id.login_number_country);
        countryText.setOnClickListener(this);

        backView = findViewById(R.id.login_register_back);
        backView.setOnClickListener(this);

        codeRequestText = findViewById(R.id.login_code_req);
        codeRequestText.setOnClickListener(this);

        confirmView = findViewById(R.id.login_register_confirm);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        styleLinkTexts();

        StatusBarUtils.setImmersive(getActivity(), true);
        StatusBarUtils.fitsStatusBar(getActivity(), getView());
    }

    /**
     * The span offsets are fixed character positions in the trimmed agreement string resource, so
     * changing that text means changing them. For a 15-character string, the colour covers indices
     * 7 to 15 and the underline covers 8 to 14, which leaves the last character without an
     * underline.
     */
    private void styleLinkTexts() {
        String s = agreeText.getText().toString().trim();
        SpannableString style = new SpannableString(s);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_common_color5)) , 7 , s.length() , SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new UnderlineSpan() , 8 , s.length() -1 , SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        agreeText.setText(style);

        String loginText = goLoginText.getText().toString();
        SpannableString underlinedText = new SpannableString(loginText);
        underlinedText.setSpan(new UnderlineSpan() , 0 , loginText.length() , SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        goLoginText.setText(underlinedText);
    }

    @Override
    public void onClick(View view) {
        if (view == agreeText){
            ((MineService) Router.getInstance().getService(MineService.class.getSimpleName()))
                    .goUesrProtocolActivity(getActivity());

        } else if (view == eyeIcon){
            passwordVisible = !passwordVisible;
            if (passwordVisible){
                eyeIcon.setImageResource(R.drawable.login_pass_visible);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                eyeIcon.setImageResource(R.drawable.login_pass_novisible);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Changing the input type can move the cursor, so it is put back after the last
            // character.
            passwordInput.setSelection(passwordInput.getText().toString().length());

        } else if (view == goLoginText){
            goBackToLogin();

        } else if (view == countryText){
            // The keyboard is hidden first so the picker is not covered by it.
            KeyboardUtils.hideKeyboard(phoneInput);
            countryHelper.show(getView());

        } else if (view == backView){
            goBackToLogin();
        } else if (view == codeRequestText){
            requestCode();
            // Logged whether or not the code request was actually sent.
            MobclickAgent.onEvent(getActivity(), "V080_Login_Registration_verificationcode_click");
        } else if (view == confirmView){
            submitRegistration();
            MobclickAgent.onEvent(getActivity(), "V080_Login_Registration_Confirmregistrationbutton_click");
        }
    }

    /**
     * Checks run in order: phone, code, password, then the password rules, and the method stops at
     * the first failure. A null phone from getPhoneNumber, meaning it failed validation, also
     * produces the "input phone" toast here.
     */
    private void submitRegistration() {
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

        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)){
            ToastUtils.getInstance().show(getActivity(), R.string.please_input_password);
            return;
        }

        boolean b = InputValidator.validatePassword(getActivity(), password);
        // On false the method returns without a toast of its own.
        if (!b) {
            return;
        }

        // The dialog is passed through both callbacks, so whichever branch finishes last can
        // dismiss it.
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        UserApi.register(getActivity(), RegisterFragment.class.getSimpleName(),
                phone, code, password, (userInfo) -> {
                    onRegisterResult(loadingDialog, userInfo);
                });
    }

    private void onRegisterResult(LoadingDialog loadingDialog, UserInfo userInfo) {
        // Success requires a non-null result that is not flagged as a request error.
        if (userInfo != null && !userInfo.isRequestError()) {
            ToastUtils.getInstance().show(getActivity(), R.string.register_success);
            LogUtil.log("test", "注册成功");
            //保存userInfo 信息到数据库
            ServiceRouter.getService(UserService.class).insertUserInfo(getActivity(), userInfo);
            trackRegister(userInfo);

            // Set before the IM login, so it stays set even if that login fails.
            SpUtils.putBoolean("checkNewUserAward", true);
            // The loading dialog stays visible until this asynchronous login reports back.
            ImSessionManager.login(userInfo, (success) -> {
                onSyncResult(loadingDialog, userInfo, success);
            });
        } else {
            LogUtil.log("test", "注册失败");
            // Falls back to a generic failure text when there is no result or its message is
            // empty.
            String msg = userInfo != null ? userInfo.getMsg() : null;
            if (TextUtils.isEmpty(msg)) {
                msg = "注册失败";
            }

            loadingDialog.dismiss();
            ToastUtils.getInstance().show(getActivity(), msg);
        }
    }

    /**
     * The dialog is dismissed either way. On failure the screen stays open even though the user
     * record was already inserted.
     */
    private void onSyncResult(LoadingDialog loadingDialog, UserInfo userInfo, Boolean success) {
        loadingDialog.dismiss();
        if (success){
            SuperAdminUtils.setSuperAdmin(userInfo);
            MsgCenterService ms = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
            ms.updateConfig();
            EventBusUtils.post(userInfo);
            // Finishes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }

    /**
     * Sends the "__register" analytics event tagged with the new user's id.
     */
    private void trackRegister(UserInfo userInfo) {
        Map<String,String> map = new HashMap<>();
        map.put("userid", userInfo.getId());
        MobclickAgent.onEvent(getContext(), "__register", map);
    }

    /**
     * Returning true stops LoginDisplayActivity.onBackPressed from finishing; the login fragment
     * is shown instead.
     */
    @Override
    public boolean handleBackPress() {
        goBackToLogin();
        return true;
    }

    /**
     * Assumes the host is LoginDisplayActivity. Passing true removes this fragment, so coming back
     * later builds a fresh one with empty fields.
     */
    private void goBackToLogin() {
        ((LoginDisplayActivity)getActivity()).switchFragment(
                RegisterFragment.class, MainFragment.class, true);
    }

    private void requestCode() {
        String phone = getPhoneNumber();
        // An invalid number stops the request with no message of its own.
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        HttpApi.requestVerifyCode(getActivity(), MainFragment.class.getSimpleName(), phone, result -> onCodeResult(result));
    }

    private void onCodeResult(Boolean result) {
        // Only a successful request starts the countdown; on failure the button stays usable.
        if (result) {
            startCountdown();
        } else {
            LogUtil.log("test", "获取验证码失败");
        }
    }

    /**
     * Returns null when validation fails, and callers treat that as "stop".
     */
    private String getPhoneNumber() {
        String phone = phoneInput.getText().toString().trim();
        boolean valid = InputValidator.validatePhone(getActivity(),
                countryHelper.isDefaultCountry(), phone);
        if (!valid) {
            return null;
        }

        // numbers outside the default country get the international "00" prefix
        if(!countryHelper.isDefaultCountry()) {
            // For example, with country code 44 and input 7700900123 the result is
            // "00447700900123"; numbers in the default country are returned as typed.
            phone = "00"+countryHelper.getCountryCode()+phone;
        }
        return phone;
    }

    private void startCountdown() {
        if (countdown == null) {
            countdown = new ButtonCountDownTimer();
        }
        // Rebinds the timer to the code button each time before starting it.
        countdown.setTarget(codeRequestText).start();
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    public void onItemClick(View view, int type, Object object, Object data) {
        // Only picker events carrying a String label update the country text; the code itself is
        // later read from countryHelper.
        if (object instanceof CountryCodePicker) {
            if (data instanceof String) {
                countryText.setText((String) data);
            }
        }
    }
}
