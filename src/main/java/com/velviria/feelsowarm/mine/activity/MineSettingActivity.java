/*
 * Settings screen that sends each row tap to a sub-screen, the app market, cache clearing, a
 * logout dialog or a toggle, and logs an analytics event for most navigation taps. onCreate
 * fetches the UserService and registers for events. initViews uses the views that initData looks
 * up, so initData must run first. Cache size is measured and cleared on the AsyncTask thread pool,
 * and the results are posted back to the UI thread. A logout event closes the page, and the
 * registration made in onCreate is undone in onDestroy.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.TrafficPromptHelper;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.util.DataCleanManager;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.helper.EarReturnHelper;
import com.velviria.feelsowarm.service.user.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置Activity
 */
public class MineSettingActivity extends BaseWarmFeelingActivity implements View.OnClickListener {
    /**
     * Row containers looked up in initData; each uses this activity as its click listener, and
     * onClick tells them apart by view id.
     */
    private RelativeLayout userDataLayout, accountManageLayout, messageLayout, privacyLayout,
            clearCacheLayout, evaluateLayout, aboutLayout;
    private View logoutLayout;

    private TextView cacheSizeText;
    /**
     * Created on the first cache clear and reused by later clears.
     */
    private ProgressDialog progressDialog;

    /**
     * Looked up by simple class name in onCreate; used for logout and to supply the user id when
     * opening the accompany editor.
     */
    private UserService userService;
    private ImageView networkTrafficSwitch;

    // 陪伴资料编辑入口
    private View companyLayout;

    /**
     * Image shows the stored ear-return state; onClick flips the stored value and this image
     * together.
     */
    private ImageView earReturnSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取 UserService
        userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());

        // 注册 EventBus 事件
        EventBusUtils.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_setting_activity;
    }

    @Override
    protected void initViews() {

        StatusBarUtil.setLightStatusBar(getActivity(), true);
        StatusBarUtil.fitTitleBar(getActivity(), findViewById(R.id.mine_title_bar));
        StatusBarUtil.setStatusBarColor(getActivity(), Color.WHITE);

        // The accompany row is not wired here; initData sets its listener only when it is shown.
        userDataLayout.setOnClickListener(this);
        accountManageLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        evaluateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        earReturnSwitch.setOnClickListener(this);

        // The size text keeps its layout value until the background result is posted back.
        computeCacheSizeInBackground();
        // Both switch images start from the persisted settings each time the page is built.
        setSwitchImage(networkTrafficSwitch, TrafficPromptHelper.isNetworkToastEnabled());
        setSwitchImage(earReturnSwitch, EarReturnHelper.isEarReturnEnabled());
    }

    /**
     * Runs computeCacheSize on the shared AsyncTask pool so the size calculation stays off the
     * main thread.
     */
    private void computeCacheSizeInBackground() {
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(this::computeCacheSize);
    }

    private void computeCacheSize() {
        String formattedSize = DataCleanManager.getTotalCacheSize(this);
        // The TextView may only be touched on the UI thread, so the formatted string is handed
        // back through runOnUiThread.
        runOnUiThread(() -> showCacheSize(formattedSize));
    }

    private void showCacheSize(String formattedSize) {
        cacheSizeText.setText(formattedSize);
    }

    @Override
    protected void initData() {
        userDataLayout = findViewById(R.id.mine_setting_userdata);
        accountManageLayout = findViewById(R.id.mine_setting_account_manage);
        messageLayout = findViewById(R.id.mine_setting_message);
        privacyLayout = findViewById(R.id.mine_setting_privacy);
        clearCacheLayout = findViewById(R.id.mine_setting_clear_cache);
        evaluateLayout = findViewById(R.id.mine_setting_evaluate);
        aboutLayout = findViewById(R.id.mine_setting_about);

        logoutLayout = findViewById(R.id.mine_setting_logout);

        networkTrafficSwitch = findViewById(R.id.setting_network_traffic_alert_swith);
        cacheSizeText = findViewById(R.id.mine_setting_clear_cache_size);
        earReturnSwitch = findViewById(R.id.setting_ear_return_swith);

        // 根据 是否为陪伴者 显示/隐藏 编辑陪伴资料入口
        companyLayout = findViewById(R.id.mine_setting_company);
        // The row shows only when the user info and its label both exist and isAccompany is
        // exactly 1. Null info, a null label or any other value hides it and gives it no listener,
        // so the mine_setting_company branch in onClick cannot fire.
        UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo();
        if (userInfo != null && userInfo.getLabel() != null && userInfo.getLabel().getIsAccompany() == 1) {
            companyLayout.setVisibility(View.VISIBLE);
            companyLayout.setOnClickListener(this);
        } else {
            companyLayout.setVisibility(View.GONE);
        }
    }

    private void setSwitchImage(ImageView switchIv, boolean isChecked) {
        switchIv.setImageResource(isChecked ? R.drawable.base_switch_on : R.drawable.base_switch_off);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // One Intent is shared by whichever navigation branch matches; the other branches ignore
        // it.
        Intent intent = new Intent();
        if (id == R.id.mine_setting_userdata) {                  //个人资料
            intent.setClass(this, UserDataActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_personaldata_click");

        } else if (id == R.id.mine_setting_account_manage) {    //账号管理
            intent.setClass(this, AccountManageActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_Accountmanagement_click");

        } else if (id == R.id.mine_setting_message) {           //消息设置
            intent.setClass(this, MessageSettingActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_Notificationsettings_click");
        } else if (id == R.id.mine_setting_privacy) {        //隐私设置
            intent.setClass(this, PrivacySettingActivity.class);
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_Privacysettings_click");
        } else if (id == R.id.mine_setting_clear_cache) {       //清除缓存
            // Shows a blocking spinner and clears in the background; no analytics event is logged
            // for this row.
            clearCache();
        } else if (id == R.id.mine_setting_evaluate) {          //给我评分
            AppUtils.openAppMarket(this);
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_Evaluation_click");
        } else if (id == R.id.mine_setting_about) {          //关于应用
            openAboutApp();
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_about_click");
        } else if (id == R.id.mine_setting_logout) {            //退出登录
            showLogoutDialog();
            MobclickAgent.onEvent(getActivity(), "V080_My_Setup_Exitlogon_click");
        } else if (id == R.id.setting_ear_return_swith) {
            // Reads the stored value rather than the image, negates it, then updates image and
            // storage together so they stay in step.
            boolean b = !EarReturnHelper.isEarReturnEnabled();
            setSwitchImage(earReturnSwitch, b);
            EarReturnHelper.setEarReturnEnabled(b);
        } else if (id == R.id.setting_network_traffic_alert) {  //流量提醒
            boolean b = !TrafficPromptHelper.isNetworkToastEnabled();
            setSwitchImage(networkTrafficSwitch, b);
            TrafficPromptHelper.setNetworkToastEnabled(b);

            showToast(b ? "流量提醒已开启" : "流量提醒已关闭");

        } else if (id == R.id.mine_setting_company) {         //编辑陪伴资料
            // The user id comes from the UserService fetched in onCreate.
            ServiceRouter.getService(AccompanyService.class)
                    .openAccompanyEditInfoActivity(this, userService.getUserId(this));
        }
    }

    private void showLogoutDialog() {
        // 创建带有自定义布局的 Dialog
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView so the custom layout replaces the content AlertDialog
        // installs when it is first shown, instead of being overwritten by it.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.base_setting_logout_dialog);

        // 设置 窗口大小
        window.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Button ids come from the service module's R class; both buttons cancel the dialog, and
        // only confirm goes on to log out.
        View comfirm = window.findViewById(com.velviria.feelsowarm.service.R.id.logout_comfirm);
        comfirm.setOnClickListener(view -> onLogoutConfirmed(dialog, view));

        View cancel = window.findViewById(com.velviria.feelsowarm.service.R.id.logout_cancel);
        cancel.setOnClickListener(view -> onLogoutCancelled(dialog, view));
    }

    private void onLogoutConfirmed(AlertDialog dialog, View view) {

        // 注销
        dialog.cancel();
        // The dialog is closed first, then logOut receives this activity as context.
        userService.logOut(this);
    }

    private static void onLogoutCancelled(AlertDialog dialog, View view) {
        dialog.cancel();
    }

    private void openAboutApp() {
        startActivity(new Intent(this, AboutAppActivity.class));
    }

    private void clearCache() {
        // 初始化 ProgressDialog
        initProgressDialog();
        progressDialog.show();

        // 执行清除
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(this::clearCacheInBackground);
    }

    private void clearCacheInBackground() {
        // 执行完毕后在 UI 线程里执行收尾工作
        try {
            // A fixed pause of 2 seconds (2000 ms) runs before clearing, so the spinner stays up
            // at least that long; an interrupt only prints the stack trace and clearing still
            // proceeds.
            Thread.sleep(TimeUnit.SECONDS.toMillis(2));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DataCleanManager.clearAllCache(this);
        runOnUiThread(this::onCacheCleared);
    }

    private void onCacheCleared() {
        // Shows a fixed "0k" rather than measuring the cache again after clearing.
        cacheSizeText.setText("0k");
        LoadingUtils.dismissDialog(progressDialog);
    }

    private void initProgressDialog() {
        if (progressDialog != null) {
            return;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.base_loading_text));
        // Not cancelable, so the spinner cannot be dismissed while the background clear is
        // running.
        progressDialog.setCancelable(false);
    }

    /**
     * Delivered on the main thread; this page closes only when the key exactly equals
     * "user_logout_".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUserData(EventMessage msg) {
        // Calling equals on the literal means a null key simply fails the match, and every other
        // key is ignored.
        if ("user_logout_".equals(msg.getKey())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering to a destroyed
        // activity.
        EventBusUtils.unregister(this);
    }

}
