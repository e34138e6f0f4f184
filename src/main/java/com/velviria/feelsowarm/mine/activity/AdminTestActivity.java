/*
 * Developer test screen, opened from the about page on dev builds. Two buttons store the server
 * environment in SpUtils under "env" and, once confirmed, log the user out asynchronously and ask
 * for a process restart. Two more buttons exercise the live notice bar with five test gift notices
 * and start a counter that is logged every second. setupNoticeBar runs in initData because
 * onResume, onDestroy and the gift test all use noticeBarHelper. Counter subscriptions collect in
 * disposables and are cleared in onDestroy.
 */
package com.velviria.feelsowarm.mine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.ui.CommonDialog;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.listen_component.util.LiveNoticeBarHelper;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.service.user.UserService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

import oms.mmc.util.LogUtil;

/**
 * 测试页
 */
public class AdminTestActivity extends BaseWarmFeelingActivity {

    private LiveNoticeBarHelper noticeBarHelper;
    private DanmakuView danmakuView;

    /**
     * Each tap of the counter button adds one more interval subscription here; all of them are
     * cleared together in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Context context) {
        Intent intent = new Intent(context, AdminTestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_test;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        Button btnSwitchToTestService = findViewById(R.id.btn_switch_to_test);
        Button btnSwitchToProductService = findViewById(R.id.btn_switch_to_production);
        Button btnTest1 = findViewById(R.id.btn_test1);
        Button btnTest2 = findViewById(R.id.btn_test2);
        EditText editText = findViewById(R.id.et_test);
        UserService userService = (UserService) Router.getInstance()
                .getService(UserService.class.getSimpleName());
        // Built before any listener is attached, since the gift test uses noticeBarHelper.
        setupNoticeBar();
        btnSwitchToTestService.setOnClickListener(v -> showSwitchToTestDialog(userService, v));
        btnSwitchToProductService.setOnClickListener(v -> showSwitchToProductDialog(userService, v));
        btnTest1.setOnClickListener(this::showGiftNoticeTest);
        btnTest2.setOnClickListener(this::startCountdownTest);
    }

    private void showSwitchToTestDialog(UserService userService, View v) {
        // The value is written as soon as the dialog opens, whether the user then confirms or
        // cancels; only the logout waits for confirmation.
        SpUtils.putString("env", "test");
        CommonDialog.create(this)
                .setTitle("是否切换到测试服")
                .setLeftText("确定")
                .setLeftClickListener(view -> logoutToTest(userService, view))
                .setRightText("取消")
                .show();
    }

    private static void logoutToTest(UserService userService, View _view) {
        // The logout result is moved to the main thread so the toast can be shown; the Boolean it
        // carries is never inspected.
        userService.logoutAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AdminTestActivity::showTestRestartTip);
    }

    private static void showTestRestartTip(Boolean success) {
        ToastUtils.getInstance()
                .show("请杀进程并重启");
        LogUtil.log("是否切换到测试服 ... env = test");
    }

    private void showSwitchToProductDialog(UserService userService, View v) {
        // Same order as the test switch: "product" is stored before the user answers the dialog.
        SpUtils.putString("env", "product");
        CommonDialog.create(this)
                .setTitle("是否切换到正式服")
                .setLeftText("确定")
                .setLeftClickListener(view -> logoutToProduct(userService, view))
                .setRightText("取消")
                .show();
    }

    private static void logoutToProduct(UserService userService, View _view) {
        userService.logoutAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AdminTestActivity::showProductRestartTip);
    }

    private static void showProductRestartTip(Boolean success) {
        ToastUtils.getInstance()
                .show("请杀进程并重启");
        LogUtil.log("是否切换到正式服 ... env = product");
    }

    private void showGiftNoticeTest(View view) {
        // Emits 1 to 5 on a computation thread and switches to the main thread, so five notices
        // reach the bar in order, each ending with its number.
        Observable.range(1, 5)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        this.showGiftNotice((Integer) o);
                    }

                    public void showGiftNotice(Integer integer) {
                        noticeBarHelper.addNotice("测试用户22在测试主播专用的房间送出了测试用户22在测试主播专用的房间送出了测试用户22在 " + integer,
                                "大礼物");
                    }
                });
    }

    private void startCountdownTest(View view) {
        // Emits 0, 1, 2 and so on each second and never completes; doOnSubscribe captures the
        // Disposable so onDestroy can stop it.
        Observable.interval(1L, TimeUnit.SECONDS)
                .doOnSubscribe(disposable -> {
                    addDisposable(disposable);
                })
                .subscribe(new ResultObserver() {
                    @Override
                    public void onNext(Object o) {
                        this.logCountdown((Long) o);
                    }

                    public void logCountdown(Long count) {
                        LogUtil.log("[AdminTestActivity] 数数：" + count);
                    }

                    // Errors from the counter are ignored.
                    @Override
                    public void onError(int errorCode, int code, String msg) {

                    }
                });
    }

    private void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void initViews() {

    }

    private void setupNoticeBar() {
        ConstraintLayout layout = findViewById(R.id.dammu_container);
        danmakuView = findViewById(R.id.danmu);
        View arrow = findViewById(R.id.live_notice_bar_arrow);
        noticeBarHelper = new LiveNoticeBarHelper(layout, danmakuView, arrow);
        noticeBarHelper.setupContext();
        noticeBarHelper.setOnDanmuClickListener(AdminTestActivity::onDanmakuClicked);
    }

    private static void onDanmakuClicked(final BaseDanmaku danmu) {
        // Tag 0 is expected to hold a map; a danmaku without one is ignored. A missing key shows
        // as "null" in the formatted toast.
        Map mapMaterial = (Map) danmu.getTag(0);
        if (mapMaterial == null) {
            return;
        }
        String nickname = (String) mapMaterial.get("KEY_CONTENT");
        String honorName = (String) mapMaterial.get("KEY_GIFT");
        ToastUtils.getInstance()
                .show(String.format("弹幕被点击 content: %s, gift: %s", nickname, honorName));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the notice bar views, then clears the subscriptions, which stops any running
        // counters.
        noticeBarHelper.releaseView();
        disposables.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the notice bar each time the screen returns to the foreground.
        noticeBarHelper.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
