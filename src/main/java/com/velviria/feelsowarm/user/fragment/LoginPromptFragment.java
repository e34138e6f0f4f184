/*
 * Shows the forced-login prompt with tappable agreement and privacy links, and drives one-click
 * phone login. A login tap asks for the read-phone-state permission. When it is granted, app and
 * device details are sent in a PATCH and the ShanYanLogin auth page starts; otherwise the host
 * LoginActivity switches to VerificationCodeLoginFragment. A successful auth with a non-empty IM
 * token goes to LoginActivity.onLoginResult, together with the line-1 number when it can be read.
 * Switches to code login are queued in pendingAction, so they run only while the fragment is
 * resumed.
 */
package com.velviria.feelsowarm.user.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PatchRequest;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.ApiUrls;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.DeviceUtils;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.PermissionRequester;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.ui.LoginActivity;
import com.velviria.feelsowarm.user.utils.ShanYanLogin;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import oms.mmc.util.DeviceIdentity;

/**
 * 登录提示页面
 */
public class LoginPromptFragment extends BaseWarmFeelingFragment {

    /**
     * Host activity cached in initData; navigateToCodeLogin reads it, so the switch to code login
     * works only after initData has run.
     */
    private LoginActivity activity;
    // Navigation deferred until the fragment is resumed
    private Runnable pendingAction;
    @Override
    protected int getLayoutId() {
        return R.layout.user_fragment_login_prompt;
    }

    @Override
    protected void initData() {
        activity = getHostActivity();
        // The span offsets below count characters in this exact literal, so any rewording of the
        // sentence means recomputing them.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("登录即表明同意《用户协议》和《隐私政策》；");

        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Opaque white with the underline removed, replacing the span's default link
                // colour and underline.
                ds.setColor(Color.parseColor("#FFFFFFFF"));
                ds.setUnderlineText(false);
            }
            @Override
            @AutoDataInstrumented
            public void onClick(View widget) {
                // Records the click for analytics, then opens the user agreement page through the
                // MineService looked up from the router.
                AutoDataTracker.trackViewOnClick(widget);
                ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).goUesrProtocolActivity(getActivity());
            }
        };
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFFFFFFF"));
                ds.setUnderlineText(false);
            }
            @Override
            @AutoDataInstrumented
            public void onClick(View widget) {
                AutoDataTracker.trackViewOnClick(widget);
                // The privacy policy opens in the shared web view with an empty title and the URL
                // from ApiUrls.
                ServiceRouter.getService(MineService.class).goWebViewActivity(getActivity(), "", ApiUrls.getPrivacyUrl());
            }
        };
        // End offsets are exclusive: 8 to 13 covers 用户协议》 and 15 to 20 covers 隐私政策》. The TextView
        // also needs the LinkMovementMethod set below, or the spans never receive taps.
        builder.setSpan(userAgreementSpan, 8, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyPolicySpan, 15, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.user_fragment_login_prompt_user_agreement)).setText(builder);
        ((TextView) findViewById(R.id.user_fragment_login_prompt_user_agreement)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initViews(View view) {
        View tvLogin = findView(R.id.user_fragment_login_prompt_user_login);
        // Clicks route back into onClick, which filters by view id.
        tvLogin.setOnClickListener(this::onClick);
        LogPickHelper.setViewName(tvLogin, "登录/注册");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.user_fragment_login_prompt_user_login){
            // The permission result arrives later in onLoginConfirmed; the analytics event below
            // is logged straight away, whatever the user answers.
            PermissionRequester.requestReadPhoneStatePermission(getActivity(), this::onLoginConfirmed);
            MobclickAgent.onEvent(getActivity(), "V0811_Forcedlogin_buttonclick");
        }
    }

    private void onLoginConfirmed(Boolean permissionGranted) {
        // The Boolean auto-unboxes here, so the requester must deliver a non-null value.
        if(permissionGranted) {
            // Report app and device info before one-click login
            PatchRequest<String> request = OkGo.patch(ApiUrls.getApiUrl("/admin/operation/app/report"));
            request.params("app_id", AppUtils.getProductId(), new boolean[0]);
            request.params("app_name", "feelsowarm", new boolean[0]);
            request.params("app_version", AppUtils.getVersionName(), new boolean[0]);
            request.params("channel", AppUtils.getNetChannel(BaseApplication.getApplication()), new boolean[0]);
            request.params("imei", DeviceUtils.getImei(BaseApplication.getApplication()), new boolean[0]);
            request.params("device_sn", DeviceIdentity.getDeviceSn(BaseApplication.getApplication()), new boolean[0]);
            // The response is ignored, and startPhoneAuth below does not wait for it, so the
            // report's outcome never affects login.
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }
            });
            startPhoneAuth();
        } else {
            // A denied permission sends the user to code login, at once if the fragment is
            // resumed, otherwise on the next onResume.
            navigateToCodeLoginWhenResumed(true);
        }
    }

    public void startPhoneAuth(){
        // Both callbacks dismiss this loading indicator before showing any toast.
        LoadingUtils.showLoading(getActivity());
        ShanYanLogin.getInstance().startPhoneAuth(getActivity(), new ShanYanLogin.OnLoginCallback() {
            @Override
            public void onSuccess(UserInfo user) {
                LoadingUtils.dismissLoading(getActivity());
                // A user without an IM token counts as a failure; in both branches the auth page
                // is closed after the toast.
                if (user != null && !TextUtils.isEmpty(user.getIm_token())) {
                    ToastUtils.getInstance().show(getActivity(), R.string.login_success);
                    LoginPromptFragment.this.loginWithUser(user);
                    ShanYanLogin.getInstance().dismissAuthPage();
                } else {
                    ToastUtils.getInstance().show(getActivity(), R.string.no_password_login_fail);
                    ShanYanLogin.getInstance().dismissAuthPage();
                }
            }

            @Override
            public void onError(String error) {
                LoadingUtils.dismissLoading(getActivity());
                // The error string is parsed as JSON. When it carries resultCode, that value is
                // put into the toast text; errors that are unparseable or lack the key fall back
                // to the generic failure string.
                Map map = GsonHolder.fromJson(error, Map.class);
                if (map != null && map.containsKey("resultCode")) {
                    String code = (String) map.get("resultCode");
                    ToastUtils.getInstance().show(getActivity(), String.format("免密登录失败(%s)，请重试或选择验证码登录", code));
                } else {
                    ToastUtils.getInstance().show(getActivity(), R.string.no_password_login_fail);
                }
                // Any auth error falls back to verification-code login.
                LoginPromptFragment.this.navigateToCodeLoginWhenResumed(true);
                ShanYanLogin.getInstance().dismissAuthPage();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a navigation that was queued while the fragment was not resumed.
        runPendingAction();
    }

    /**
     * Stores the switch to code login. With forceResume true and the fragment resumed it runs at
     * once; otherwise it waits for onResume. A later call replaces any action still queued.
     */
    private void navigateToCodeLoginWhenResumed(boolean forceResume) {
        pendingAction = () -> navigateToCodeLogin();
        if (forceResume && isResumed()) {
            runPendingAction();
        }
    }

    private void navigateToCodeLogin() {
        activity.showFragment(VerificationCodeLoginFragment.class);
    }

    private void runPendingAction() {
        // Without an activity the action stays queued for a later onResume. It is cleared right
        // after posting, so it runs only once.
        if (pendingAction != null && getActivity() != null) {
            getActivity().runOnUiThread(pendingAction);
            pendingAction = null;
        }
    }

    @SuppressLint("HardwareIds")
    private void loginWithUser(final UserInfo user) {
        // Asks for the permission again so the phone number can be read; the user info is carried
        // through the lambda.
        PermissionRequester.requestReadPhoneStatePermission(getActivity(), granted -> finishLogin(user, granted));
    }

    private void finishLogin(UserInfo user, Boolean granted) {
        // Reports the missing activity through MainService and drops the login result.
        if (getActivity() == null) {
            ServiceRouter.getService(MainService.class).postCatchedException("请求登录失败", new Throwable("activity is null"));
            return;
        }

        String phoneNumber = "";
        // Without the permission phoneNumber stays empty. With it, the line number is read from
        // TelephonyManager, using the application context if the activity lookup yields null.
        if (granted) {
            FragmentActivity activity = getActivity();
            TelephonyManager tm;
            if (activity == null) {
                tm = (TelephonyManager) ApplicationHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            } else {
                tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            }
            phoneNumber = (null == tm) ? "" : tm.getLine1Number();
        }

        ((LoginActivity) getHostActivity()).onLoginResult(user, phoneNumber, LoginPromptFragment.class, LoginPromptFragment::consumeFlag);
    }

    /**
     * Result callback for onLoginResult; this screen has nothing to reset, so the flag is ignored.
     */
    private static void consumeFlag(boolean ignore) {
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
