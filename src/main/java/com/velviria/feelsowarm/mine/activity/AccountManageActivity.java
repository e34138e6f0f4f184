/*
 * Account management screen: shows the user's phone number and offers rows to change the password
 * or phone, request talent verification, delete the account and, for talent users, join a guild by
 * scanning a code. It registers with the event bus in onCreate and unregisters in onDestroy, so
 * setUserData can refresh the phone text on user data updates and close the screen on logout. The
 * guild row starts ScanCodeActivity with request code 31. onActivityResult passes the scanned text
 * to handleScanResult, which opens the code's web URL or, for "wc_union" codes, the code's data
 * with the user's token appended.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.util.CodeResolveUtil;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号管理
 */

public class AccountManageActivity extends BaseWarmFeelingActivity implements View.OnClickListener {
    private RelativeLayout changePwdLayout;
    private ImageView rightArrow;
    private RelativeLayout phoneLayout;
    private ImageView arrow;
    private RelativeLayout wechatLayout;
    private ImageView genderArrow;
    private RelativeLayout qqLayout;
    private ImageView birthdayArrow;
    private RelativeLayout weiboLayout;
    private ImageView signatureArrow;
    private RelativeLayout deleteAccountLayout;
    private RelativeLayout talentAuthLayout;
    private ImageView deleteAccountArrow;
    private TextView phoneText;
    /**
     * Set in initViews from UserService and replaced whenever a "user_data_update_" event carries
     * a UserInfo; it stays null when no user info is stored.
     */
    private UserInfo userInfo;
    private Router router;
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets update and logout events reach setUserData while the screen
        // exists; it is paired with unregister in onDestroy.
        EventBusUtils.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_account_manage_activity;
    }

    @Override
    protected void initViews() {
        // These listeners use fields that are assigned only in initData, so initData must already
        // have run when this method is called.
        changePwdLayout.setOnClickListener(this);
        talentAuthLayout.setOnClickListener(this);
        deleteAccountLayout.setOnClickListener(this);
        userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(this);
        // With no stored user, the phone text and guild row keep their layout defaults, and later
        // talent auth clicks only send the analytics event.
        if (userInfo == null) {
            return;
        }
        userInfo.clone();
        if (!TextUtils.isEmpty(userInfo.getPhone())) {
            phoneText.setText(userInfo.getPhone());
        }
        // The guild row is made visible and clickable only for talent users.
        if (userInfo.isTalent()) {
            findViewById(R.id.mine_account_manage_join_the_guild).setVisibility(View.VISIBLE);
            findViewById(R.id.mine_account_manage_join_the_guild).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        changePwdLayout = findViewById(R.id.mine_account_manage_changepwd);
        rightArrow = findViewById(R.id.mine_account_manage_right_arrow);
        phoneLayout = findViewById(R.id.mine_account_manage_phone);
        arrow = findViewById(R.id.mine_account_manage_arrow);
        wechatLayout = findViewById(R.id.mine_account_manage_wechat);
        genderArrow = findViewById(R.id.mine_account_manage_gender_arrow);
        qqLayout = findViewById(R.id.mine_account_manage_qq);
        birthdayArrow = findViewById(R.id.mine_account_manage_birthday_right_arrow);
        weiboLayout = findViewById(R.id.mine_account_manage_sinaweibo);
        talentAuthLayout = findViewById(R.id.mine_account_manage_talent_auth);
        signatureArrow = findViewById(R.id.mine_account_manage_signature_right_arrow);
        deleteAccountLayout = findViewById(R.id.mine_account_manage_delete_account);
        deleteAccountArrow = findViewById(R.id.mine_account_manage_delete_account_right_arrow);
        phoneText = findViewById(R.id.mine_account_manage_phone_text);
        router = Router.getInstance();
        phoneLayout.setOnClickListener(this);
        StatusBarUtil.setTranslucentStatus(getActivity(), true);
        StatusBarUtil.setTitleBarPadding(getActivity(), findViewById(R.id.mine_account_manage_title_bar));
        StatusBarUtil.setStatusBarColor(getActivity(), Color.WHITE);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        // Every click is reported to the data tracker before any branch runs.
        AutoDataTracker.trackViewOnClick(v);
        int vId = v.getId();
        if (vId == R.id.mine_account_manage_changepwd) {// 修改密码
            UserService userService = (UserService) this.router.getService(UserService.class.getSimpleName());
            userService.goModifiedPassword(getActivity());
            MobclickAgent.onEvent(this, "V080_My_Setup_Accountmanagement_password_click");
        } else if (vId == R.id.mine_account_manage_phone) {// 修改手机号
            UserService userService = (UserService) this.router.getService(UserService.class.getSimpleName());
            userService.goChangePhone(getActivity());
            MobclickAgent.onEvent(this, "V080_My_Setup_Accountmanagement_Phonenumber_click");
        } else if (vId == R.id.mine_account_manage_talent_auth) {// 达人认证
            MobclickAgent.onEvent(this, "V080_My_Setup_Accountmanagement_Attestation_click");
            // The analytics event above is sent before this check, so the click counts even when
            // no user is loaded.
            if (userInfo == null) {
                return;
            }
            // Type 1 opens the verification form, 2 shows the verified toast and 3 shows the
            // under-review toast; any other type does nothing.
            if (userInfo.getType() == 1) {
                startActivity(new Intent(this, TalentAuthActivity.class));
            }
            if (userInfo.getType() == 2) {
                ToastUtils.getInstance().show(this, R.string.mine_user_talent_verified);
            }
            if (userInfo.getType() == 3) {
                ToastUtils.getInstance().show(this, R.string.mine_user_talent_under_review);
            }
        } else if (vId == R.id.mine_account_manage_join_the_guild) {// 加入公会
            // 31 is the request code that onActivityResult checks to recognise the scan result.
            ScanCodeActivity.start(this, 31);
        } else if (vId == R.id.mine_account_manage_delete_account) {
            //注销账号
            ServiceRouter.getService(MineService.class).goWebViewActivity(getActivity(), "",
                    HttpApi.getCancelAccountUrl());
        }
    }


    /**
     * Delivered on the main thread, so the TextView can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUserData(EventMessage event) {
        Object message = event.getKey();
        if ("user_data_update_".equals(message)) {
            // Only a UserInfo payload replaces the cached user; other payloads under the same key
            // are ignored.
            if (event.getData() instanceof UserInfo) {
                userInfo = UserInfo.class.cast(event.getData());
                if (!TextUtils.isEmpty(userInfo.getPhone())) {
                    phoneText.setText(userInfo.getPhone());
                }
            }
        }
        if ("user_logout_".equals(message)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancelled scan, returns before the intent data is
        // read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 31) {
            String result = data.getStringExtra("key_result_");
            handleScanResult(result);
        }
    }

    private void handleScanResult(String result) {
        CodeResolveUtil codeResolveUtil = CodeResolveUtil.resolve(result);
        // A web URL takes precedence: when one is present it is opened and the type is never
        // checked.
        if (!TextUtils.isEmpty(codeResolveUtil.getWebUrl())) {
            WebViewActivity.launch(getActivity(), "", codeResolveUtil.getWebUrl());
            return;
        }
        if (TextUtils.isEmpty(codeResolveUtil.getType())) {
            return;
        }
        if ("wc_union".equals(codeResolveUtil.getType())) {
            // 加入公会
            String url = codeResolveUtil.getData() + String.format(Locale.CHINA, "&u_t=%s", userInfo.getToken());
            WebViewActivity.launch(getActivity(), "", url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    public boolean isActionBarEnabled() {
        // Returning false turns off the action bar; the layout's own title bar gets status-bar
        // padding in initData.
        return false;
    }
}
