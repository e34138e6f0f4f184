/*
 * Receives Umeng custom messages, and those marked api take one of two routes. While the main
 * activity is not open, they are queued in BaseApplication.UMessageList for
 * UmengPushManager.flushPendingMessages to replay later. Otherwise their val JSON is parsed and
 * posted to the main thread for ActionRouter. All other custom messages go to UmengPushManager's
 * custom message handler.
 */
package com.velviria.feelsowarm.main.umeng;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.main.navigation.ActionRouter;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import java.util.LinkedList;
import java.util.Map;

public class UMPushReceiverHelper implements UHandler {
    /**
     * Context of the latest handleMessage call, read later by the main-thread handler when it
     * dispatches.
     */
    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A null map from unparsable JSON fails the instanceof check and is dropped.
            if (msg.what == 214 && msg.obj instanceof Map) {
                // 处理可处理逻辑
                ActionRouter.dealMessage(context, (Map) msg.obj);
            }
        }
    };

    /**
     * Package-private: UmengPushManager.init creates the instance and registers it with the SDK.
     */
    UMPushReceiverHelper() {
    }

    @Override
    public void handleMessage(Context context, UMessage uMessage) {
        this.context = context;
        if ("api".equals(uMessage.custom)) {
            if (!BaseApplication.MAIN_ACTIVITY_IS_OPEN) {
                if (BaseApplication.UMessageList == null) {
                    BaseApplication.UMessageList = new LinkedList<>();
                }
                BaseApplication.UMessageList.add(uMessage);
            } else {
                Map map = GsonHolder.fromJson(uMessage.extra.get("val"), Map.class);
                mainHandler.sendMessage(mainHandler.obtainMessage(214, map));
            }
        } else {
            UmengPushManager.getInstance().getCusMessageHandler().handleMessage(context, uMessage);
        }
    }
}
