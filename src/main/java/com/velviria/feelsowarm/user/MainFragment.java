/*
 * Drives the login screen, which offers a verification-code login on tab 0 and a password login on
 * tab 1. Views are bound in initViews, and initData then styles the link texts and builds the
 * tabs. Selecting a tab calls switchLoginMode, which shows the matching input layout and sets
 * passwordLoginMode; onClick reads that flag to choose loginByCode or loginByPassword. Both paths
 * validate the phone, show a LoadingDialog and pass the server reply to onUserInfoResult, which
 * needs a token before ImSessionManager.login runs; only a successful IM login lets
 * onLoginVerified store the user and finish the activity.
 */
package com.velviria.feelsowarm.user;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.util.ButtonCountDownTimer;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImSessionManager;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SuperAdminUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.api.UserApi;
import com.velviria.feelsowarm.user.country.CountryCodePicker;
import com.velviria.feelsowarm.user.forget.ForgetPasswordFragment;
import com.velviria.feelsowarm.user.register.RegisterFragment;
import com.velviria.feelsowarm.user.ui.LoginDisplayActivity;
import com.velviria.feelsowarm.user.validation.InputValidator;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

/**
 * Implements IOnItemClickListener so the CountryCodePicker built in onCreate can report the chosen
 * country back through onItemClick.
 */
public class MainFragment extends BaseWarmFeelingFragment implements IOnItemClickListener {

    private TabLayout tabLayout;
    private TextView countryText;
    private TextView agreeText;
    private TextView registerText;
    private TextView codeRequestText;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private View codeLayout;
    private View passwordLayout;
    private View confirmButton;
    private View forgetPasswordView;
    private View topView;
    private View backView;
    private ImageView passwordEyeView;    // 小眼睛


    /**
     * Order matters: createTabView reads titles by tab position, and switchLoginMode treats
     * position 0 as code login and any other position as password login.
     */
    private String[] tabTitles = {"快捷登录", "密码登录"};
    /**
     * Flipped on each tap of the eye icon; it starts false, so the first tap switches the field to
     * the visible-password input type.
     */
    private boolean passwordVisible;
    /**
     * False for the code tab and true for the password tab; it is set only in switchLoginMode and
     * read when confirmButton is pressed.
     */
    private boolean passwordLoginMode;

    private CountryCodePicker countryCodeHelper;
    /**
     * Created lazily on the first successful code request, reused after that, and reset in
     * onDestroy.
     */
    protected ButtonCountDownTimer countdownHelper;

    /**
     * Replaced by a new dialog on each login attempt; dismissLoading closes whichever one is
     * current.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this fragment lets the picker call onItemClick with the label of the selected
        // country.
        countryCodeHelper = new CountryCodePicker(getActivity(), this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_login_main;
    }

    @Override
    protected void initData() {
        // Both helpers read view fields assigned in initViews, so those views must already be
        // bound when initData runs.
        styleLinkTexts();
        addLoginTabs();

        StatusBarUtil.setStatusBarLightMode(getActivity(), true);
        StatusBarUtil.setPaddingTop(getActivity(), topView);
    }

    private void styleLinkTexts() {
        // 用户协议
        String agreeStr = agreeText.getText().toString().trim();
        SpannableString spanAgreeStr = new SpannableString(agreeStr);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.base_common_color5));
        // The colour range runs from offset 7 to the end, and the underline from offset 8 to one
        // character before the end, so the layout text must be at least 9 characters long for both
        // setSpan calls to accept their bounds.
        spanAgreeStr.setSpan(foregroundSpan, 7, agreeStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanAgreeStr.setSpan(new UnderlineSpan(), 8, agreeStr.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//下划线
        agreeText.setText(spanAgreeStr);

        String str = registerText.getText().toString();
        SpannableString contentSpannableString = new SpannableString(str);
        contentSpannableString.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);//下划线
        registerText.setText(contentSpannableString);
    }

    @Override
    protected void initViews(View view) {
        tabLayout = (TabLayout) findView(R.id.login_main_tablayout);
        topView = findView(R.id.login_main_top);
        countryText = (TextView) findView(R.id.login_number_country);
        // Every clickable view registers this same listener, and onClick tells them apart by
        // comparing view references.
        countryText.setOnClickListener(this);
        phoneInput = (EditText) findView(R.id.login_number_phone);
        codeInput = (EditText) findView(R.id.login_code_input);
        passwordInput = (EditText) findView(R.id.login_password_input);
        agreeText = (TextView) findView(R.id.login_main_agree);
        agreeText.setOnClickListener(this);
        registerText = (TextView) findView(R.id.login_main_register);
        registerText.setOnClickListener(this);
        codeRequestText = (TextView) findView(R.id.login_code_req);
        codeRequestText.setOnClickListener(this);
        codeLayout = findView(R.id.login_code_layout);
        passwordLayout = findView(R.id.login_password_layout);
        passwordEyeView = (ImageView) findView(R.id.login_password_eye);
        passwordEyeView.setOnClickListener(this);
        confirmButton = findView(R.id.login_main_confirm);
        confirmButton.setOnClickListener(this);
        forgetPasswordView = findView(R.id.login_main_forget_password);
        forgetPasswordView.setOnClickListener(this);
        backView = findView(R.id.login_main_back);
        backView.setOnClickListener(this);
    }

    private void addLoginTabs() {
        tabLayout.setTabTextColors(Color.BLACK, Color.BLACK);
        // The first tab is added already selected, and createTabView gives it the bold 24sp style
        // that onTabSelected would otherwise apply.
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(0)), true);
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(1)));
        tabLayout.setNeedSwitchAnimation(true);
        tabLayout.setSelectedTabIndicatorWidth(DensityUtils.dip2px(Objects.requireNonNull(getActivity()), 20.0F));
        tabLayout.setPageTitleVisible(false);
        tabLayout.setSelectedTabIndicatorGradientColor("#FFA18C", "#FF3284");
        // A selection swaps the tab style between bold 24sp and regular 20sp, switches the visible
        // input layout and logs an analytics event for the chosen mode.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    TextView tv = (TextView) customView;
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    ((LinearLayout.LayoutParams) customView.getLayoutParams()).gravity = Gravity.CENTER;
                }
                // Position 0 shows the code layout; any other position shows the password layout.
                switchLoginMode(tab.getPosition());
                if (tab.getPosition() == 0) {
                    MobclickAgent.onEvent(getActivity(), "V080_Login_Quicklogin_click");
                } else {
                    MobclickAgent.onEvent(getActivity(), "V080_Login_Passwordlogin_click");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView instanceof TextView) {
                    TextView tv = (TextView) customView;
                    tv.setTypeface(Typeface.DEFAULT);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            // Reselecting the current tab does nothing, so the code or password already typed is
            // kept.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Called after the listener is attached, so any selection callback triggered here reaches
        // switchLoginMode.
        tabLayout.getTabAt(0).select();
    }

    /**
     * pos 0 gets the selected style (bold, 24sp) and the other tab the unselected style (regular,
     * 20sp), the same two styles the listener switches between.
     */
    private View createTabView(int pos) {
        TextView textView = new TextView(getActivity());
        textView.setText(tabTitles[pos]);
        if (pos == 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setTypeface(Typeface.DEFAULT);
        }
        return textView;
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == countryText) {
            KeyboardUtils.hideKeyboard(phoneInput);    // 弹出国家选择时隐藏键盘
            countryCodeHelper.show(getView());
        } else if (v == agreeText) {
            ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).goUesrProtocolActivity
                    (getActivity());
        } else if (v == passwordEyeView) {
            // Each tap toggles between the visible-password and hidden-password input types and
            // swaps the eye icon to match.
            passwordVisible = !passwordVisible;
            if (passwordVisible) {
                passwordEyeView.setImageResource(R.drawable.login_pass_visible);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                passwordEyeView.setImageResource(R.drawable.login_pass_novisible);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Changing the input type can move the cursor, so it is placed back at the end of the
            // current text.
            passwordInput.setSelection(passwordInput.getText().toString().length());
        } else if (v == registerText) {
            ((LoginDisplayActivity) getActivity()).switchFragment(MainFragment.class, RegisterFragment.class, false);
            MobclickAgent.onEvent(getActivity(), "V080_Login_Registrationbutton_click");
        } else if (v == codeRequestText) {
            requestVerifyCode();
            MobclickAgent.onEvent(getActivity(), "V080_Login_Quicklogin_verificationcode_click");
        } else if (v == confirmButton) {
            // Because switchLoginMode sets this flag, the confirm button always follows the
            // selected tab.
            if (passwordLoginMode) {
                loginByPassword();
                MobclickAgent.onEvent(getActivity(), "V080_Login_Passwordlogin_Loginbutton_click");
            } else {
                loginByCode();
                MobclickAgent.onEvent(getActivity(), "V080_Login_Quicklogin_Loginbutton_click");
            }
        } else if (v == forgetPasswordView) {
            ((LoginDisplayActivity) getActivity()).switchFragment(MainFragment.class, ForgetPasswordFragment.class, false);
            MobclickAgent.onEvent(getActivity(), "V080_Login_Passwordlogin_Forget_click");
        } else if (v == backView) {
            // A cancel action is posted before finishing, so listeners waiting for a login result
            // learn that the screen closed without one.
            EventMessage event = new EventMessage();
            event.setAction("login_call_back_cancel");
            EventBusUtils.post(event);
            getActivity().finish();
        }
    }

    private void loginByPassword() {
        // getPhoneNumber returns null when validatePhone rejects the input, so the isEmpty check
        // catches both a failed check and an empty field.
        String phone = getPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.getInstance().show(getActivity(), R.string.please_input_phone_num);
            return;
        }

        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.getInstance().show(getActivity(), R.string.please_input_password);
            LogUtil.log("test", "请输入密码");
            return;
        }

        // The dialog stays open until onUserInfoResult or onLoginVerified calls dismissLoading.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        String scene = MainFragment.class.getSimpleName();
        // Password login sends a null code, whereas loginByCode sends the code with a null
        // password; the scene passed is the string "MainFragment".
        UserApi.login(getActivity(), scene, phone, null, password, this::onUserInfoResult);
    }

    /**
     * Shared callback for both login modes. A reply with a non-empty token goes on to the IM
     * session login while the dialog stays open. Otherwise the reply's message is shown, or a
     * default retry text when the reply is null or has no message, and the dialog is closed.
     */
    public void onUserInfoResult(UserInfo userInfo) {
        if (hasToken(userInfo)) {
            ImSessionManager.login(userInfo, result -> onLoginVerified(userInfo, result));
        } else {
            String errMsg = null;
            if (userInfo != null) {
                errMsg = userInfo.getMsg();
            }
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "登录失败，请重试";
            }
            ToastUtils.getInstance().show(getActivity(), errMsg);
            dismissLoading();
        }
    }

    /**
     * On true, the stored user info is deleted and the new record inserted, the admin flag is set
     * and the dialog closed. Analytics and the message-centre config are then updated, a success
     * toast is shown, and the UserInfo followed by a tagged login event is posted before the
     * activity finishes. On false only the dialog is closed and the screen stays open.
     */
    private void onLoginVerified(UserInfo user, Boolean ret) {
        if (ret) {
            UserService userService = ServiceRouter.getService(UserService.class);
            userService.deleteUserInfo(getActivity());
            userService.insertUserInfo(getActivity(), user);
            SuperAdminUtils.setSuperAdmin(user);
            dismissLoading();
            reportLoginEvent(user);//登录成功上传登录事件和用户信息
            //更新设置信息
            MsgCenterService msgCenterService = ((MsgCenterService) Router.getInstance().getService(MsgCenterService
                    .class.getSimpleName()));
            msgCenterService.updateConfig();
            ToastUtils.getInstance().show(getActivity(), R.string.login_success);
            //登录成功后发送
            EventBusUtils.post(user);
            postLoginEvent();
            getActivity().finish();
        } else {
            dismissLoading();
        }
    }

    /**
     * 上传登录事件和用户信息
     */
    private void reportLoginEvent(UserInfo userInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userInfo.getId());
        MobclickAgent.onEvent(getContext(), "__login", map);
    }


    private void dismissLoading() {
        // The isShowing check lets this run from either callback, and the null check covers the
        // case where no attempt has started yet.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void loginByCode() {
        String phone = getPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.getInstance().show(getActivity(), R.string.please_input_phone_num);
            return;
        }

        String code = codeInput.getText().toString().trim();
        // When the code fails validation, nothing is sent and no loading dialog is shown.
        if (!InputValidator.validateVerifyCode(getActivity(), code)) {
            return;
        }

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        String scene = MainFragment.class.getSimpleName();
        UserApi.login(getActivity(), scene, phone, code, null, this::onUserInfoResult);
    }

    private boolean hasToken(UserInfo info) {
        // A reply counts as a server login only when it is non-null and carries a non-empty token.
        return info != null && !TextUtils.isEmpty(info.getToken());
    }

    private void postLoginEvent() {
        EventMessage event = new EventMessage();
        // Tagged "user_login_" with no data; the UserInfo itself was posted just before this in
        // onLoginVerified.
        event.setTag("user_login_");
        event.setData(null);
        EventBusUtils.post(event);
    }

    private boolean isChinaNumber() {
        int countryCode = countryCodeHelper.getCountryCode();
        // 86 is the calling code for China; the result picks the rule validatePhone applies and
        // decides whether a prefix is added.
        return countryCode == 86;
    }

    /**
     * For code 86 the trimmed input is returned unchanged. For any other code it becomes "00" plus
     * the code plus the number, e.g. code 44 with input 7700 gives 00447700. Returns null when
     * validation fails.
     */
    private String getPhoneNumber() {
        String phone = phoneInput.getText().toString().trim();
        if (!InputValidator.validatePhone(getActivity(), isChinaNumber(), phone)) {
            return null;
        }
        if (!isChinaNumber()) {
            phone = "00" + countryCodeHelper.getCountryCode() + phone;
        }
        return phone;
    }

    /**
     * Repeats getPhoneNumber's validation and prefixing inline, so the number the code is sent to
     * has the same format that the login call later receives.
     */
    private void requestVerifyCode() {
        String phone = phoneInput.getText().toString().trim();
        boolean isChinaPhone = countryCodeHelper.getCountryCode() == 86;
        if (!InputValidator.validatePhone(getActivity(), isChinaPhone, phone)) {
            return;
        }
        if (!isChinaPhone) {
            phone = "00" + countryCodeHelper.getCountryCode() + phone;
        }
        String scene = MainFragment.class.getSimpleName();
        // The reply decides whether the countdown starts, via onVerifyCodeResult.
        HttpApi.sendVerifyCode(getActivity(), scene, phone, result -> onVerifyCodeResult(result));
    }

    private void onVerifyCodeResult(Boolean ret) {
        // The countdown starts only when the send succeeded; a failure is just logged, and the
        // button stays usable for another try.
        if (ret) {
            startCountdown();
        } else {
            LogUtil.log("test", "获取验证码失败");
        }
    }

    private void startCountdown() {
        // Each successful request re-targets the single timer at codeRequestText and starts it
        // again.
        if (countdownHelper == null) {
            countdownHelper = new ButtonCountDownTimer();
        }
        countdownHelper.setTarget(codeRequestText).start();
    }

    @Override
    public void onItemClick(View view, int position, Object data, Object action) {
        // The picker passes itself as data and the display label as action; clicks from any other
        // source are ignored.
        if (data instanceof CountryCodePicker && action instanceof String) {
            countryText.setText((String) action);
        }
    }

    /**
     * Only the field of the mode being shown is cleared, so returning to a tab starts with an
     * empty code or password while the phone number is kept.
     */
    private void switchLoginMode(int position) {
        if (position == 0) {
            passwordLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            codeInput.setText("");
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            passwordInput.setText("");
        }
        // Any position other than 0 counts as password mode.
        passwordLoginMode = position != 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer exists only after a successful code request, hence the null check before
        // reset.
        if (countdownHelper != null) {
            countdownHelper.reset();
        }
    }
}
