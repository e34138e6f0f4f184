/*
 * Registers the app with the push SDK from com.coloros.mcssdk, and pauses or resumes its delivery.
 * Each of these acts only in the main process, and only on a device the SDK reports as supported.
 * register hands the SDK an OppoPushCallback, which retries a failed registration once. On success
 * the callback stores the returned registration id in SpUtils and sends it to the server through
 * OppoAccountBindRequest. The single manager holds no state of its own, and pausePush and
 * resumePush use BaseApplication's application object rather than a passed context.
 */
package com.velviria.feelsowarm.main.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.coloros.mcssdk.PushManager;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.constants.ThirdPartyKeys;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.main.api.OppoAccountBindRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import oms.mmc.util.LogUtil;

@SuppressWarnings("Convert2Lambda")
public class OppoPushManager {

    /**
     * The instance lives in the nested holder class, so it is created when getInstance first loads
     * that class.
     */
    public static synchronized OppoPushManager getInstance() {
        return OppoPushHolder.instance;
    }

    private OppoPushManager() {
    }

    /**
     * 初始化 oppo 推送
     */
    public void register(Context context) {
        // An Activity is swapped for its application context so the SDK and callback never keep a
        // reference to a screen that may be destroyed.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        // Returning outside the main process means other processes of the app that call this do
        // not register a second time.
        if (!DateUtils.isMainProcess(context)) {
            return;
        }
        if (!PushManager.isSupportPush(context)) {
            LogUtil.debug("feelsowarmLog", "the phone is not support oppo push!");
            return;
        }
        // A throw from the SDK is logged and swallowed, leaving the app without this push channel
        // rather than crashing.
        try {
            PushManager.getInstance().register(context, ThirdPartyKeys.mainAppKey, ThirdPartyKeys.mainAppSecret, new OppoPushCallback(context));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("feelsowarmLog", e.getMessage());
        }
    }

    /**
     * 暂停推送
     */
    public void pausePush() {
        BaseApplication application = BaseApplication.getApplication();
        if (!DateUtils.isMainProcess(application)) {
            return;
        }
        if (PushManager.isSupportPush(application)) {
            PushManager.getInstance().pausePush();
        }
    }

    /**
     * 恢复推送
     */
    public void resumePush() {
        BaseApplication application = BaseApplication.getApplication();
        if (!DateUtils.isMainProcess(application)) {
            return;
        }
        try {
            if (PushManager.isSupportPush(application)) {
                PushManager.getInstance().resumePush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the SDK's registration results; one instance serves both the first attempt and its
     * retry, so retryCount carries over between them.
     */
    static class OppoPushCallback extends com.coloros.mcssdk.callback.PushAdapter {
        private Context appContext;
        private int retryCount;

        public OppoPushCallback(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        public void onRegister(int i, String s) {
            // Code 0 means success, and s is then the registration id. Any other code is a
            // failure: the first one triggers a single re-registration with this same callback,
            // and the next is only logged. So two failures in a row give one retry and then a log
            // line.
            if (i == 0) {
                uploadRegistrationId(s);
                LogUtil.debug("feelsowarmLog", "oppo push 注册成功 registerId:" + s);
            } else {
                if (retryCount == 0) {
                    retryCount++;
                    // 首次失败时重试一次
                    PushManager.getInstance().register(appContext, ThirdPartyKeys.mainAppKey, ThirdPartyKeys.mainAppSecret, this);
                } else {
                    LogUtil.debug("feelsowarmLog", "注册失败 code=" + i + ",msg=" + s);
                }
            }
        }

        @Override
        public void onUnRegister(int i) {
            if (i == 0) {
                LogUtil.debug("feelsowarmLog", "注销成功 code=" + i);
            } else {
                LogUtil.debug("feelsowarmLog", "注销失败 code=" + i);
            }
        }

        /**
         * An empty id is neither stored nor sent. The id is saved locally before the bind request,
         * so it is kept even if that request fails.
         */
        private void uploadRegistrationId(String id) {
            if (TextUtils.isEmpty(id)) {
                return;
            }
            SpUtils.putString("oppo_id", id);
            // The bind request runs on the io scheduler and reports back on the main thread.
            // Result and error are both ignored, and the error consumer keeps a failure from
            // reaching RxJava's global error handler.
            OppoAccountBindRequest.bindOppoAccount(appContext, OppoPushManager.class.getSimpleName(), id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<com.lzy.okgo.model.Response<StateResult>>() {
                        @Override
                        public void accept(com.lzy.okgo.model.Response<StateResult> data) {
                            onUploadSuccess(data);
                        }

                        public void onUploadSuccess(com.lzy.okgo.model.Response<StateResult> result) {
                            //no op
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable t) {
                            onUploadFailure(t);
                        }

                        public void onUploadFailure(Throwable t) {
                            //no op
                        }
                    });
        }
    }

    private static final class OppoPushHolder {
        private static OppoPushManager instance = new OppoPushManager();
    }
}
