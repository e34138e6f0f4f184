/*
 * Sets up Umeng push for the app and holds the handlers its helper classes delegate to. The
 * package-private getters return null until init has run. init creates the custom-message and
 * notification-click handlers, configures the PushAgent and installs UMPushReceiverHelper and
 * UMPushClickHelper. It then registers for a device token and binds the current user id as an
 * alias. flushPendingMessages later replays the api messages that UMPushReceiverHelper queued in
 * BaseApplication.UMessageList while the main activity was closed.
 */
package com.velviria.feelsowarm.main.umeng;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.push.core.bizs.messagehandle.umeng.UmCusMessageHandler;
import com.velviria.push.core.bizs.messagehandle.umeng.UmNotificationHandler;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Iterator;

import oms.mmc.util.LogUtil;

public class UmengPushManager {
    /**
     * Null until init gets a PushAgent; until then flushPendingMessages leaves the queue
     * untouched.
     */
    private UMPushReceiverHelper receiverHelper;
    private UmCusMessageHandler cusMessageHandler;
    private UmengNotificationClickHandler clickHandler;

    public static synchronized UmengPushManager getInstance() {
        return UmengPushHolder.instance;
    }

    private UmengPushManager() {
    }

    private void bindUserAlias(Context context) {
        UserService us = ServiceRouter.getService(UserService.class);
        String uid = us.getUserId(context);
        addAlias(uid);
    }

    UmCusMessageHandler getCusMessageHandler() {
        return cusMessageHandler;
    }

    UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    private UMPushReceiverHelper getReceiverHelper() {
        return receiverHelper;
    }

    public void init(Context context, String packageName) {
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        // Created before the PushAgent lookup, so the getters return them even when that lookup
        // fails and init returns early.
        cusMessageHandler = new UmCusMessageHandler();
        clickHandler = new UmNotificationHandler();

        // 初始化
        final Context c = context;
        PushAgent pa = null;
        try {
            pa = PushAgent.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            MainService ms = ServiceRouter.getService(MainService.class);
            if (ms != null) {
                ms.postCatchedException("友盟推送初始化错误", e);
            }
        }
        if (pa == null) {
            return;
        }
        if (!TextUtils.isEmpty(packageName)) {
            //设置包名
            pa.setResourcePackageName(packageName);
        }
        //设置渠道名
        String channelName = AppUtils.getAppName(context);
        if (!TextUtils.isEmpty(channelName)) {
            pa.setNotificationChannelName(channelName);
        }
        pa.setNotificationPlaySound(0);
        receiverHelper = new UMPushReceiverHelper();
        pa.setMessageHandler(receiverHelper);
        pa.setNotificationClickHandler(new UMPushClickHelper());
        pa.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The device token is saved under UMENG_DEVICE_TOKEN; a registration failure is
                // only logged.
                SpUtils.putString("UMENG_DEVICE_TOKEN", deviceToken);
                LogUtil.info("push", "umeng token => " + deviceToken);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                LogUtil.error("push", "register error 信息:" + errCode + "\n 信息2:" + errDesc);
            }
        });

        // The alias is bound right after register is called, without waiting for its callback.
        bindUserAlias(c);
    }

    public void addAlias(String uid) {
        // A null uid binds no alias.
        if (uid != null) {
            PushAgent pushAgent = PushAgent.getInstance(BaseApplication.getApplication());
            // Alias type is NuanLiu, and the result is only logged.
            pushAgent.addAlias(uid, "NuanLiu", (boolean isSuccess, String message) -> onAliasCallback(isSuccess, message));
        }
    }

    private static void onAliasCallback(boolean isSuccess, String message) {
        LogUtil.info("push", "setAlias callback " + isSuccess + " => " + message);
    }

    public void flushPendingMessages(Context c) {
        if (BaseApplication.UMessageList != null && BaseApplication.UMessageList.size() > 0) {
            Iterator<UMessage> it = BaseApplication.UMessageList.iterator();
            // Each message is removed only after the receiver helper has handled it; with no
            // helper, the messages stay queued for a later call. Replayed messages go back through
            // UMPushReceiverHelper.handleMessage and its main-activity check.
            while (it.hasNext()) {
                UMessage message = it.next();
                UmengPushManager um = UmengPushManager.getInstance();
                UMPushReceiverHelper rh = um.getReceiverHelper();
                if (rh != null) {
                    rh.handleMessage(c, message);
                    it.remove();
                }
            }
        }
    }

    private static final class UmengPushHolder {
        private static UmengPushManager instance = new UmengPushManager();
    }
}
