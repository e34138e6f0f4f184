/*
 * Lets a signed-in user set a new password in two steps on one screen. The first press of the next
 * button validates the password and asks the server to send a code to the stored phone. Once that
 * succeeds, the password area is hidden and the code area is shown, so the next press submits
 * phone, code and password together. The password layout's visibility decides which step a press
 * runs, and it is the state shared between the click handler and the code callback. A successful
 * change clears the stored user info, logs out and leaves the screen.
 */
package com.velviria.feelsowarm.user.change;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.ButtonCountDownTimer;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.MainFragment;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.api.UserApi;
import com.velviria.feelsowarm.user.ui.LoginDisplayActivity;
import com.velviria.feelsowarm.user.validation.InputValidator;
import com.velviria.feelsowarm.user.view.PhoneAuthCodeView;

import oms.mmc.util.LogUtil;

/**
 * 修改密码
 */
public class ChangePasswordFragment extends BaseWarmFeelingFragment {

    /**
     * Shown once the code is sent; the password input is validated on both clicks of the next button.
     */
    private View codeLayout;
    private View passwordLayout;
    private View backButton;
    private Button nextButton;
    private TextView codeRequestText;
    private PhoneAuthCodeView codeView;
    private EditText passwordInput;
    /**
     * Created on the first successful code request and reused afterwards, so each later request
     * restarts the same timer on the request text.
     */
    protected ButtonCountDownTimer countDown;
    /**
     * Read once in initData from the arguments. It chooses in goBack between finishing the host
     * activity and swapping back to MainFragment.
     */
    private boolean launchedFromLogin = false;

    @Override
    protected int getLayoutId() {
        return R.layout.user_change_password_main;
    }

    @Override
    protected void initData() {
        StatusBarUtil.setLightStatusBar(getActivity(), true);
        StatusBarUtil.fitStatusBar(getActivity(), getView());
        // Without arguments the flag keeps its false default, so goBack switches fragments instead
        // of finishing.
        if (getArguments() != null) {
            // 888 marks that the page was opened from outside the login flow
            launchedFromLogin = getArguments().getInt("key_origin_page_") == 888;
        }

    }

    @Override
    protected void initViews(View rootView) {
        codeLayout = findView(R.id.login_change_pwd_code_layout);
        passwordLayout = findView(R.id.login_change_pwd_layout);
        nextButton = (Button) findView(R.id.login_change_password_next);
        nextButton.setOnClickListener(this);
        passwordInput = (EditText) findView(R.id.login_change_password_input);

        codeView = (PhoneAuthCodeView) findView(R.id.login_change_pwd_code);
        codeRequestText = (TextView) findView(R.id.login_change_pwd_code_req);
        codeRequestText.setOnClickListener(this);

        backButton = findView(R.id.login_change_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // The password is read and validated on both presses. Because the password layout is
            // hidden in step two, the second press sends the text typed before the code was
            // requested.
            String password = passwordInput.getText().toString().trim();
            if (!InputValidator.validatePassword(getActivity(), password))
                return;

            // The user info is looked up on every press rather than cached. With no user info the
            // press is only logged and ignored, with no toast.
            UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo(getActivity());
            if (userInfo == null) {
                LogUtil.logDebug("test", "用户信息为空");
                return;
            }
            if (TextUtils.isEmpty(userInfo.getPhone())) {
                LogUtil.logDebug("test", "该用户没有绑定手机号码");
                ToastUtils.getInstance().show(getActivity(), R.string.user_empty_phone);
                return;
            }

            // The visibility set by showCodeStep decides which step this click runs.
            if (passwordLayout.getVisibility() == View.VISIBLE) {
                // Success reaches onCodeSent, which calls showCodeStep. On failure the password
                // step stays visible, so the next press requests a code again.
                HttpApi.requestVerifyCode(getActivity(), ChangePasswordFragment.class.getSimpleName(), userInfo.getPhone(), this::onCodeSent);
            } else {
                String phoneCode = codeView.getPhoneCode();
                // An empty code ends the press silently, with no toast shown here.
                if (TextUtils.isEmpty(phoneCode)) {
                    return;
                }

                // Sends the stored phone, the typed code and the step-one password; the result is
                // handled by onPasswordChanged.
                UserApi.changePassword(getActivity(), ChangePasswordFragment.class.getSimpleName(),
                        userInfo.getPhone(), phoneCode, password, this::onPasswordChanged);
            }
        } else if (v == codeRequestText) {
            // Resend path: requests a code for the stored phone directly, without the password
            // check the next button does. Success runs showCodeStep again, which re-applies the
            // same visibility and restarts the countdown.
            HttpApi.requestVerifyCode(getActivity(), ChangePasswordFragment.class.getSimpleName(),
                    ServiceRouter.getService(UserService.class).getUserInfo(getActivity()).getPhone(), this::onCodeSent);
        } else if (v == backButton) {
            goBack();
        }
    }

    /**
     * @param result 密码改变结果
     */
    private void onPasswordChanged(StateResult result) {
        // A null result takes the failure branch.
        if (result != null && result.isStateActive()) {
            // Local user info is deleted and logOut is called before goBack leaves the screen.
            ServiceRouter.getService(UserService.class).deleteUserInfo(getActivity());
            LogUtil.logDebug("test", "密码更改成功，请重新登录");
            ToastUtils.getInstance().show(getActivity(), R.string.change_password_success);
            ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).logOut(getActivity());
            goBack();
        } else {
            // Falls back to a fixed message when the result is null or its message is empty.
            String error = result != null ? result.getMsg() : null;
            if (TextUtils.isEmpty(error)) {
                error = "密码更改失败，请检查验证码是否正确或网络状态";
            }
            ToastUtils.getInstance().show(getActivity(), error);
        }
    }

    private void onCodeSent(Boolean isOk) {
        if (isOk) {
            showCodeStep();
        } else {
            LogUtil.logDebug("test", "获取验证码失败");
        }
    }

    /**
     * Moves the screen to step two. After this, onClick sees the password layout as GONE and takes
     * the submit branch. The button gets the confirm label and the countdown is bound to the
     * resend text.
     */
    private void showCodeStep() {
        passwordLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.VISIBLE);
        nextButton.setText("确定");
        if (countDown == null) {
            countDown = new ButtonCountDownTimer();
        }
        countDown.setTarget(codeRequestText).start();
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    /**
     * When launchedFromLogin is true, the host activity is finished. Otherwise the host is cast to
     * LoginDisplayActivity and this fragment is replaced by MainFragment.
     */
    private void goBack() {
        if (launchedFromLogin) {
            getActivity().finish();
        } else {
            ((LoginDisplayActivity) getActivity()).switchFragment(ChangePasswordFragment.class, MainFragment.class, true);
        }
    }
}
