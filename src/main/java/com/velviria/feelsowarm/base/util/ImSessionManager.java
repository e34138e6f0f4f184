/*
 * Manages the IM session of the current user. login returns at once when the SDK is already logged
 * in, otherwise logs in with the user's account and token and, on success, registers an
 * online-status observer. When that observer sees a status that won't auto-login, it removes
 * itself, shows a toast and calls logout. logout posts an event at once, then on a background
 * thread deletes the push alias, clears the stored user, logs out of the IM SDK and posts a second
 * event.
 */
package com.velviria.feelsowarm.base.util;

import android.content.Context;
import android.os.AsyncTask;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.helper.NewUserWindow;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.init.UserInfoStore;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.plat.base.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.umeng.message.PushAgent;

import java.util.List;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.LogUtil;

/**
 * im 工具类
 */
public class ImSessionManager {

    public static void login(UserInfo userInfo, final OrderAsync.OnDataCallBack<Boolean> callBack) {
        //更新悬浮窗的信息
        NewUserWindow.instance.updateWindow(userInfo);

        // An existing session counts as success and the callback fires synchronously.
        if (NIMClient.getStatus() == StatusCode.LOGINED) {//IM 已登录
            if (callBack != null) {
                callBack.onCallBack(true);
            }
            return;
        }

        // Used as the account and token only when userInfo is null.
        String account = "20000000";
        String token = "YOUR_IM_TOKEN";
        if (userInfo != null) {
            account = userInfo.getWarmId();
            token = userInfo.getIm_token();
        }

        // 登录
        LoginInfo loginInfo = new LoginInfo(account, token);

        // The callback result arrives asynchronously, so callers must wait for callBack rather
        // than checking the status right after this call.
        NIMClient.getService(AuthService.class)
                .login(loginInfo)
                .setCallback(new RequestCallback<LoginInfo>() {

                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        if (callBack != null) {
                            callBack.onCallBack(true);
                        }

                        if (loginInfo != null) {
                            LogUtil.log("test", "im 登录成功 account => " + loginInfo.getAccount());
                        }

                        // Observers are registered only after a successful login.
                        registerStatusObservers();
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        if (callBack != null) {
                            callBack.onCallBack(false);
                        }
                        // One failure code gets its own string resource; every other code is shown
                        // with its number in the toast.
                        if (errorCode == 302) {
                            ToastUtils.getInstance().show(BaseApplication.getApplication(), R.string.login_fail_account_or_password);
                        } else {
                            ToastUtils.getInstance().show(BaseApplication.getApplication(), "登录失败，状态码：" + errorCode);
                        }
                        LogUtil.log("test", "登录失败 ，错误代码 => " + errorCode);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        if (callBack != null) {
                            callBack.onCallBack(false);
                        }
                        LogUtil.log("test", "登录异常 => " + exception.getMessage());
                    }
                });
    }

    /**
     * Removing the observer before adding it keeps repeated successful logins from registering the
     * same observer more than once.
     */
    private static void registerStatusObservers() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
    }

    static Observer<StatusCode> statusObserver = new Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode statusCode) {
            // Only statuses that won't auto-login end the session. The observer removes itself
            // before logout, so the forced logout does not retrigger it.
            if (statusCode.wontAutoLogin()) {
                //退出监听
                NIMClient.getService(AuthServiceObserver.class)
                        .observeOnlineStatus(statusObserver, false);
                LogUtil.log("test", "您的账号已在其他设备登录,如果不是你操作,请重新登录并修改密码!");
                ToastUtils.getInstance().show(BaseApplication.getApplication(), "您的账号已在其他设备登录,如果不是你操作,请重新登录并修改密码!");
                ImSessionManager.logout();
            }
        }
    };


    /**
     * 获取当前用户
     *
     * @return UserInfo
     */
    private static UserInfo getCurrentUser(Context context) {
        return UserInfoStore.getUserInfo(context);
    }


    // 退出登录：发送退出事件，并在后台清理当前用户的数据
    public static void logout() {
        EventMessage eventMessage = new EventMessage();
        eventMessage.setCode(35002);
        EventBusUtils.post(eventMessage);

        // Only the application context is handed to the background task.
        Context context = BaseApplication.getApplication().getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> logoutInternal(context));
    }

    private static void logoutInternal(Context context) {
        // The user is read before clearUserInfo runs, so the alias can still be deleted with that
        // user's id.
        UserInfo userInfo = getCurrentUser(context);
        if (userInfo != null) {
            // The alias result arrives in onDeleteAliasResult and is only logged; clearing
            // continues without waiting for it.
            PushAgent.getInstance(context).deleteAlias(userInfo.getId(), "NuanLiu", ImSessionManager::onDeleteAliasResult);
        }

        //清除用户信息
        UserInfoStore.clearUserInfo(context);//账户信息

        // 注销 IM
        logoutIm();

        // Posted after the store is cleared and the IM logout call is made, so listeners see the
        // user already removed.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setKey("user_logout_");
        EventBusUtils.post(eventMessage);
    }

    private static void onDeleteAliasResult(boolean result, String message) {
        LogUtil.log("test", "deleteAlias callback " + result + " => " + message);
    }

    /**
     * Logout is only sent when the SDK reports a logged-in state, so calling this while logged out
     * does nothing.
     */
    public static void logoutIm() {
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            NIMClient.getService(AuthServiceObserver.class).
                    observeOtherClients(onlineClientObserver, false);
            NIMClient.getService(AuthService.class).logout();
        }
    }

    private static Observer<List<OnlineClient>> onlineClientObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> clients) {
            onOtherClientsChanged(clients);
        }
    };

    private static void onOtherClientsChanged(List clients) {
        if (clients == null || clients.size() == 0) {
            return;
        }
        // Only the first client in the list is reported.
        OnlineClient client = (OnlineClient) clients.get(0);
        switch (client.getClientType()) {
            case 4:
            case 16:
            case 64:
            default:
                break;
        }

        // The tip shows the client type number and IP and goes to both the log and a toast.
        String tip = "getClientType:" + client.getClientType() + " ip:" + client.getClientIp();
        LogUtil.log("test", tip);
        ToastUtils.getInstance().show(BaseApplication.getApplication(), tip);
    }
}
