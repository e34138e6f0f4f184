/*
 * Declares the main-module service. It names and opens the main activity and registers push
 * handlers. It also reports caught exceptions, routes IM messages, and saves and returns the
 * AppConfigBean.
 */
package com.velviria.feelsowarm.service.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.annimon.stream.function.Consumer;
import com.velviria.core.action.messagehandle.PushMessageHandler;
import com.velviria.feelsowarm.base.bean.AppConfigBean;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;

public interface MainService {

    Class<? extends BaseWarmFeelingActivity> getMainClass();

    /**
     * 设置Bugly信息
     *
     * @param userId userId
     */
    void setBuglyUserId(String userId);

    void registerPush(Context context, String inparkUid);

    void openMainActivity(Context context);

    /**
     * This overload also takes an Annimon Stream Consumer<Intent>, which receives an Intent
     * through the callback.
     */
    void openMainActivity(Context context, Consumer<Intent> consume);

    void postCatchedException(String name, Throwable throwable);

    PushMessageHandler getPushHandle();

    /**
     * The two Oppo push calls take no Context, unlike registerPush, which takes a Context and a
     * uid.
     */
    void unRegisterOppoPush();

    void registerOppoPush();

    void operateIMMessage(Activity activity, String type, String data, String jumpdata);

    Class<?> getRemindClass();

    /**
     * Pairs with getAppConfigModel, which returns the same AppConfigBean type.
     */
    void saveAppConfigModel(AppConfigBean m);

    AppConfigBean getAppConfigModel();

    BaseWarmFeelingActivity getMainActivity();

}
