/*
 * Shows the about screen: a version label and rows that open the website in a browser, the user
 * agreement and privacy pages through MineService, and this app's store listing. The base activity
 * calls getLayoutId, initViews and initData. initViews fills the version label and, only on the
 * "dev" channel, makes it open AdminTestActivity. initData styles the status bar and sends the
 * four rows to onClick, where every row except privacy also records an analytics event.
 */
package com.velviria.feelsowarm.mine.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.service.mine.MineService;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class AboutAppActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    private MineService mineService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up once here and reused by the user agreement click; the privacy click goes
        // through ServiceRouter instead.
        mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_about_app;
    }

    @Override
    protected void initViews() {
        // When BaseApplication.TEST_URL is set, the fixed number 355 is added in parentheses after
        // the version, e.g. "1.2.0" becomes "1.2.0(355)"; otherwise the plain version is shown.
        String version = BaseApplication.TEST_URL ? String.format("%s(%s)", AppUtils.getVersion(), 355)
                : AppUtils.getVersion();
        String channel = AppUtils.getNetChannel(this);
        boolean isDev = TextUtils.equals(channel, "dev");
        TextView versionCodeText = findViewById(R.id.mine_about_app_version);
        versionCodeText.setText(String.format(Locale.CHINA, "Version %s", version));
        if (isDev) {
            // dev channel builds open the admin test page when the version is tapped
            findViewById(R.id.mine_about_app_version).setOnClickListener(view -> openAdminTest(view));
        }
    }

    private void openAdminTest(View view) {
        AdminTestActivity.start(this);
    }

    @Override
    protected void initData() {
        StatusBarUtil.setTranslucentStatus(getActivity(), true);
        StatusBarUtil.setTitleBarPadding(getActivity(), findViewById(R.id.mine_about_app_title_bar));
        StatusBarUtil.setStatusBarColor(getActivity(), Color.WHITE);
        findViewById(R.id.mine_about_app_official_website).setOnClickListener(this);
        findViewById(R.id.mine_about_app_user_agreement).setOnClickListener(this);
        findViewById(R.id.mine_about_app_version_update).setOnClickListener(this);
        findViewById(R.id.mine_about_app_privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        //官网
        if (vId == R.id.mine_about_app_official_website) {
            try {
                Uri uri = Uri.parse("https://www.portal-app.example/home");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app can open the URL, only the stack trace is printed, and the analytics
                // event below is still sent.
                e.printStackTrace();
            }
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_about_Officialnetwork_click");
        }
        //用户协议
        if (vId == R.id.mine_about_app_user_agreement) {
            mineService.goUesrProtocolActivity(this);
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_about_Userprotocol_click");
        }
        //版本更新
        if (vId == R.id.mine_about_app_version_update) {
            openAppMarket();
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_about_Versionupdate_click");
        }
        //隐私政策
        if (vId == R.id.mine_about_app_privacy_policy) {
            // Opened with an empty title and a URL from HttpApi; unlike the other rows, this one
            // records no analytics event.
            ServiceRouter.getService(MineService.class).goWebViewActivity(getActivity(), "",
                    HttpApi.getPrivacyUrl());
        }
    }

    private void openAppMarket() {
        // The market URI carries this app's package name so a store app opens its listing; with no
        // store installed, the exception is caught below.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
