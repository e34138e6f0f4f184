/*
 * Start-up chain step that fetches a home-page ad alert from the server and shows it as a
 * LaunchAlertDialog. The result is kept in launchAlertData. It is shown only when the main
 * activity is resumed and no live fragment, new-user guide, privacy dialog or push-notify dialog
 * is on screen. Once a show attempt has run without an exception, alreadyShown makes later checks
 * by this instance fail immediately.
 */
package com.velviria.feelsowarm.main.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.bean.guide.LaunchAlertModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.api.RemoteApi;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.main.util.NotifyGuideHelper;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;

public class LaunchAlertCondition extends ShowCondition {
    /**
     * Set after a show attempt that did not throw, even when the id was empty and nothing was
     * shown.
     */
    private boolean alreadyShown;
    private LaunchAlertModel.DataBean launchAlertData;

    public LaunchAlertCondition(InitDialogListener listener, ShowCondition next) {
        super(listener);
        this.next = next;
    }

    @Override
    String getName() {
        return "首页弹窗广告弹窗";
    }

    @Override
    void checkCondition(IShowCallback callback) {
        if (alreadyShown) {
            callback.showFail();
            return;
        }

        // 请求广告弹窗
        RemoteApi.instance.getLaunchAlert()
                .subscribe(new ResultObserver() {
                    @Override
                    public void onNext(Object o) {
                        onResult((LaunchAlertModel) o);
                    }

                    public void onResult(LaunchAlertModel result) {
                        // A missing body or data object counts as nothing to show and hands over
                        // to the next condition.
                        if (result == null || result.getData() == null) {
                            callback.showFail();
                        } else {
                            launchAlertData = result.getData();
                            showLaunchAlert(callback);
                        }
                    }

                    @Override
                    public void onError(int errorType, int errorCode, String errorMessage) {
                        // Network or server errors are treated like an empty result.
                        callback.showFail();
                    }
                });
    }

    private void showLaunchAlert(IShowCallback callback) {
        UserService userService = ServiceRouter.getService(UserService.class);
        boolean showingNewGuide = userService.isShowingNewGuide();
        boolean showingPrivacyDialog = userService.isShowingPrivacy();
        boolean showPushNotifyDialog = ServiceRouter.getService(MsgCenterService.class).isShowPushNotifyDialog();
        // When another dialog or a live screen is in front, a reminder is scheduled instead.
        // Neither callback method is called on this path, so the chain does not continue from
        // here.
        if (!BaseApplication.MAIN_ACTIVITY_IS_RESUME || isLiveFragmentShowing() || showingNewGuide || showingPrivacyDialog || showPushNotifyDialog) {
            NotifyGuideHelper.scheduleReminder();
            return;
        }

        try {
            if (launchAlertData != null) {
                String id = launchAlertData.getId();
                // An empty id skips the dialog without reporting success or failure.
                if (!TextUtils.isEmpty(id)) {
                    Bundle bundle = new Bundle();
                    // The key "data" must match the one LaunchAlertDialog.initArgs reads.
                    bundle.putSerializable("data", launchAlertData);
                    LaunchAlertDialog launchAlert = new LaunchAlertDialog();
                    launchAlert.setArguments(bundle);
                    launchAlert.show(activity.getSupportFragmentManager(), launchAlert.getClass().getSimpleName());
                    // Next, the id is stored as an int under launch_alert_last_id. A non-numeric
                    // id such as "a1" makes Integer.valueOf throw after success was reported,
                    // which leads to the catch below with alreadyShown still false.
                    callback.showSuccess();

                    // 保存这次的弹窗id
                    SpUtils.putInt("launch_alert_last_id", Integer.valueOf(id).intValue());
                }
            }
            alreadyShown = true;
        } catch (Exception e) {
            e.printStackTrace();
            NotifyGuideHelper.scheduleReminder();
        }
    }
}
