/*
 * Main module's implementation of MainService, which MainAppLike registers with the router for
 * other modules to use. It opens MainActivity, sets up push through UmengPushManager and
 * OppoPushManager, and routes IM actions through ActionRouter. It also ties the crash-report id
 * and push alias to a user id, forwards caught exceptions to crash reporting and keeps the app
 * config in memory. appConfig is its only field.
 */
package com.velviria.feelsowarm.main.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.annimon.stream.function.Consumer;
import com.velviria.core.action.messagehandle.PushMessageHandler;
import com.velviria.feelsowarm.base.bean.AppConfigBean;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.api.RemoteApi;
import com.velviria.feelsowarm.base.exception.CustomException;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.main.MainActivity;
import com.velviria.feelsowarm.main.navigation.ActionRouter;
import com.velviria.feelsowarm.main.push.OppoPushManager;
import com.velviria.feelsowarm.main.remind.RemindReceiver;
import com.velviria.feelsowarm.main.umeng.UmengMessageHandler;
import com.velviria.feelsowarm.main.umeng.UmengPushManager;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.user.UserService;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

public class MainServiceImpl implements MainService {

    /**
     * Held only in memory by this instance; getAppConfigModel returns null until
     * saveAppConfigModel has been called.
     */
    private AppConfigBean appConfig;

    @Override
    public PushMessageHandler getPushHandle() {
        // A new handler is created on every call.
        return new UmengMessageHandler();
    }

    @Override
    public void openMainActivity(Context context) {
        openMainActivity(context, null);
    }

    @Override
    public void openMainActivity(Context context, Consumer<Intent> intentConsumer) {
        Intent intent = new Intent(context, MainActivity.class);
        // The consumer can add extras or flags before the activity is started.
        if (intentConsumer != null) {
            intentConsumer.accept(intent);
        }
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            // Starting an activity from a non-Activity context such as an Application or Service
            // requires FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public Class<? extends BaseWarmFeelingActivity> getMainClass() {
        return MainActivity.class;
    }

    @Override
    public void registerPush(Context context, String appKey) {
        // Exceptions from push setup are printed and swallowed so they do not reach the caller; if
        // the first init throws, the second registration is skipped.
        try {
            // 初始化友盟推送
            UmengPushManager.getInstance()
                    .init(context, appKey);

            // 注册OPPO推送
            OppoPushManager.getInstance().register(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class<?> getRemindClass() {
        return RemindReceiver.class;
    }

    @Override
    public void operateIMMessage(Activity activity, String model, String action, String params) {
        ActionRouter.dealAction(activity, model, action, params);
    }

    @Override
    public BaseWarmFeelingActivity getMainActivity() {
        return MainActivity.current;
    }

    @Override
    public void unRegisterOppoPush() {
        // Delegates to OppoPushManager.pausePush; registerOppoPush below resumes through the same
        // manager.
        OppoPushManager.getInstance().pausePush();
    }

    @Override
    public void registerOppoPush() {
        OppoPushManager.getInstance().resumePush();
    }

    @Override
    public void setBuglyUserId(String userId) {
        UserService userService = ServiceRouter.getService(UserService.class);
        UserInfo userInfo = userService.getUserInfo();
        // Before the id is set, the current user's "<wf_id>_living" preference is removed; for
        // wf_id 123 the key is 123_living. With no user info this step is skipped.
        if (userInfo != null) {
            SpUtils.remove(userInfo.getWf_id() + "_living");
        }

        BaseApplication application = BaseApplication.getApplication();
        // The same id becomes both the crash-report user id and the push alias.
        Bugly.setUserId(application, userId);
        UmengPushManager.getInstance().addAlias(userId);

        // A stored push device token is bound to the account on the server. Without a token no
        // request is sent, and the request's result and errors are both ignored.
        String device_token = SpUtils.getString("UMENG_DEVICE_TOKEN");
        if (!TextUtils.isEmpty(device_token)) {
            RemoteApi.instance.bindDeviceAccount("device_token", device_token)
                    .subscribe(new ResultObserver() {
                        @Override
                        public void onNext(Object o) {
                            onResult((StateResult) o);
                        }

                        public void onResult(StateResult result) {

                        }

                        @Override
                        public void onError(int errorType, int errorCode, String errorMessage) {

                        }
                    });
        }
    }

    @Override
    public void postCatchedException(String message, Throwable exception) {
        try {
            // The message and cause are wrapped in CustomException before being reported; a
            // failure to report is printed and swallowed.
            CrashReport.postCatchedException(new CustomException(message, exception));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveAppConfigModel(AppConfigBean appConfigBean) {
        appConfig = appConfigBean;
    }

    @Override
    public AppConfigBean getAppConfigModel() {
        return appConfig;
    }

}
