/*
 * Runs the app's startup setup from init: screen scaling, preferences, the OkGo HTTP client, the
 * NIM SDK, Bugly crash and patch handling, a background task chain, and a disk HTTP response
 * cache, then registers the default pull-to-refresh header. All steps run in the written order on
 * the calling thread except initBackgroundServices, which goes to AsyncTask's shared pool so init
 * returns without waiting for it. BaseApplication.TEST_URL picks which Bugly app id is used and
 * whether StrictMode policies are set.
 */
package com.velviria.feelsowarm.base.init;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.NonNull;

import com.velviria.feelsowarm.base.constants.ThirdPartyKeys;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.ui.ClassicsWarmHeader;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.ScreenAdapter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;

import oms.mmc.signature.SignatureVerifier;
import oms.mmc.util.LogUtil;

public class AppInitializer {
    public static void init(Application app) {
        initAutoSize(app);
        // Runs before ImInitializer.init, which reads the saved user through UserInfoStore, and
        // UserInfoStore looks in SpUtils storage first.
        SpUtils.init(app);
        HttpClientFactory.initHttp(app);
        ImInitializer.init(app);
        initBugly(app);
        initInBackground(app);
        installHttpCache(app);

        // Registered as a static default, so SmartRefreshLayout instances created afterwards that
        // set no header of their own get a ClassicsWarmHeader.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsWarmHeader(context);
            }
        });
    }

    /**
     * 安装HTTP缓存，128MB
     *
     * @param app 上下文
     */
    private static void installHttpCache(Application app) {
        try {
            // 128 * 1024 * 1024 is 134,217,728 bytes, kept in an http folder under the app cache
            // dir; if install throws, the stack trace is printed and startup carries on without
            // the response cache.
            HttpResponseCache.install(new File(app.getCacheDir(), "http"), 128 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视图适配
     *
     * @param app 上下文
     */
    private static void initAutoSize(Application app) {
        ScreenAdapter.init(app, 375f);
    }

    @SuppressWarnings({"Convert2Lambda", "Anonymous2MethodRef"})
    private static void initInBackground(final Context context) {
        // Runs on AsyncTask's shared thread pool, so these services start alongside the rest of
        // init and whatever follows it, and nothing waits for them to finish.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                initBackgroundServices(context);
            }
        });
    }

    /**
     * 初始化后台业务服务方法（在后台线程执行）
     *
     * @param context 上下文
     */
    private static void initBackgroundServices(Context context) {
        // The four steps run one after another on that single pool thread, so enforceSignature
        // completes before BackgroundInitializer.init starts.
        initReservedB(context);
        SignatureVerifier.enforceSignature(context);
        BackgroundInitializer.init(context);
        initReservedD(context);
    }

    /**
     * crash
     *
     * @param context 上下文
     */
    private static void initBugly(Context context) {
        // StrictMode is handled before any Bugly setup, and enableStrictMode returns at once when
        // TEST_URL is true.
        enableStrictMode();// 开启StrictMode
        // These flags let Bugly fetch and apply hot-fix patches by itself without prompting for a
        // restart.
        Beta.enableHotfix = true;
        Beta.canAutoDownloadPatch = true;
        Beta.canNotifyUserRestart = false;
        Beta.canAutoPatch = true;


        // Only a successful upgrade has an effect, a toast; the other upgrade states are ignored.
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgradeSuccess(boolean isManual) {
                showToast("已更新至最新版本!");
            }

            @Override
            public void onUpgradeFailed(boolean isManual) {

            }

            @Override
            public void onUpgrading(boolean isManual) {

            }

            @Override
            public void onDownloadCompleted(boolean isManual) {

            }

            @Override
            public void onUpgradeNoVersion(boolean isManual) {

            }
        };

        Beta.betaPatchListener = new BetaPatchListener() {
            @Override
            public void onPatchReceived(String patchFile) {

            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {

            }

            @Override
            public void onDownloadSuccess(String msg) {
                LogUtil.d("补丁 补丁下载成功" + msg);
                // The patch is applied as soon as its download succeeds, and success or failure of
                // the apply is only logged or ignored.
                Beta.applyDownloadedPatch();
            }

            @Override
            public void onDownloadFailure(String msg) {

            }

            @Override
            public void onApplySuccess(String msg) {
                LogUtil.d("补丁 补丁应用成功");
            }

            @Override
            public void onApplyFailure(String msg) {

            }

            @Override
            public void onPatchRollback() {

            }
        };

        // TEST_URL true picks crashAppKey, false picks crashAppId.
        String bugly_app_id = (BaseApplication.TEST_URL ? ThirdPartyKeys.crashAppKey : ThirdPartyKeys.crashAppId);

        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
        userStrategy.setAppChannel(AppUtils.getNetChannel(context));
        // Whether the current process is the main one decides whether this process uploads
        // reports.
        userStrategy.setUploadProcess(DateUtils.isMainProcess(context));
        // Bugly's debug output follows LogUtil.DEBUG.
        Bugly.init(context, bugly_app_id, LogUtil.DEBUG, userStrategy);

        // Installing any handler keeps RxJava from passing undeliverable errors to the thread's
        // uncaught-exception handler; handleError is empty, so those errors are dropped.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                handleError(throwable);
            }

            public void handleError(Throwable throwable) {

            }
        });
    }

    private static void showToast(String toast){
        ToastUtils.getInstance().show(toast);
    }

    /**
     * 开启StrictMode，非测试环境时使用
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected static void enableStrictMode() {
        // On a test build both StrictMode policies are left at their defaults.
        if (BaseApplication.TEST_URL) {
            return;
        }
        // permitAll leaves disk and network use on the main thread unflagged, while the VM policy
        // runs every check and only logs violations, without ending the process.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }

    /**
     * 初始化预留方法B
     *
     * @param context 上下文
     */
    private static void initReservedB(Context context) {
    }

    /**
     * 初始化预留方法D
     *
     * @param context 上下文
     */
    private static void initReservedD(Context context) {
    }

}
