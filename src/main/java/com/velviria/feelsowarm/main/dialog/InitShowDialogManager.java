/*
 * Owns the ordered chain of start-up dialog conditions and runs it for one activity. The
 * constructor builds the chain back to front so each condition gets its successor. The checks then
 * run from the head in this order: ForceUpdate, PrivacyPolicy, LiveRecover, DailySignIn,
 * RechargeAward, XingZuoGuide, LaunchAlert, MessageNotify, WealthLevelUpgrade. The first condition
 * that reports success stops the chain. The manager also observes the activity lifecycle: it
 * schedules a notify reminder on later resumes and disposes pooled requests on destroy.
 */
package com.velviria.feelsowarm.main.dialog;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v4.app.FragmentActivity;

import com.velviria.feelsowarm.main.util.NotifyGuideHelper;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.LogUtil;

/**
 * 负责各种启动弹窗的检查和展示
 */
public class InitShowDialogManager implements LifecycleObserver, InitDialogListener {
    static final String TAG = InitShowDialogManager.class.getSimpleName();
    private List<Disposable> disposables = new ArrayList<>();
    /**
     * Weak, so the manager does not keep the activity alive; getActivity can return null once it
     * is collected.
     */
    private WeakReference<FragmentActivity> activityRef;
    private ShowCondition conditionChain;
    /**
     * Lets the first ON_RESUME after creation pass without scheduling a reminder; every later
     * resume schedules one.
     */
    private boolean firstResume = true;

    public InitShowDialogManager(FragmentActivity activity) {
        // Must be set before the conditions are built, because each ShowCondition constructor
        // reads the activity once through getActivity.
        activityRef = new WeakReference<>(activity);

        WealthLevelUpgradeChecker wealthLevelUpgradeChecker = new WealthLevelUpgradeChecker(this, null);
        MessageNotifyCondition messageNotifyCondition = new MessageNotifyCondition(this, wealthLevelUpgradeChecker);
        LaunchAlertCondition launchAlertCondition = new LaunchAlertCondition(this, messageNotifyCondition);
        XingZuoGuideChecker xingZuoGuideChecker = new XingZuoGuideChecker(this, launchAlertCondition);
        RechargeAwardCheck rechargeAwardCheck = new RechargeAwardCheck(this, xingZuoGuideChecker);
        DailySignInCondition dailySignInCondition = new DailySignInCondition(this, rechargeAwardCheck);
        LiveRecoverCondition liveRecoverCondition = new LiveRecoverCondition(this, dailySignInCondition);
        PrivacyPolicyCondition privacyPolicyCondition = new PrivacyPolicyCondition(this, liveRecoverCondition);
        conditionChain = new ForceUpdateCondition(this, privacyPolicyCondition);

        if (activity != null) {
            activity.getLifecycle().addObserver(this);
        }
    }

    public void startCheck() {
        LogUtil.log(TAG, "开始检查展示所有启动弹窗");
        conditionChain.check();
    }

    @Override
    public FragmentActivity getActivity() {
        return activityRef.get();
    }

    @Override
    public List<Disposable> getDisposablePool() {
        return disposables;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void resume() {
        if (firstResume) {
            firstResume = false;
        } else {
            // 检查通知提醒弹窗
            NotifyGuideHelper.scheduleReminder();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        LogUtil.log(TAG, "销毁请求数: " + disposables.size());
        // Disposes each stored subscription that is still active, so its callbacks are no longer
        // delivered after destroy.
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    /**
     * Runs the same chain again from its head. The condition instances are reused, so those that
     * keep a shown flag (LaunchAlertCondition, MessageNotifyCondition) fail at once on later runs.
     */
    public void recheck() {
        startCheck();
    }

}
