package com.velviria.feelsowarm.accompany.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.accompany.AccompanyService;

public class AccompanyTimeoutManager {
    /**
     * Created eagerly. Its handler runs on the main looper, so timeOutToCancel is always called on
     * the main thread.
     */
    private static AccompanyTimeoutManager INSTANCE = new AccompanyTimeoutManager();
    private Handler timeoutHandler;

    private AccompanyTimeoutManager() {
        timeoutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every message here is a timeout scheduled under its tag, so each one reaches the
                // service.
                ServiceRouter.getService(AccompanyService.class).timeOutToCancel();
            }
        };
    }

    public static AccompanyTimeoutManager getInstance() {
        return INSTANCE;
    }

    /**
     * 设置超时取消检查
     * @param tag 标记（每个超时使用不同的 tag 区分）
     * @param delayMs 超时毫秒数
     */
    public void scheduleTimeout(int tag, long delayMs) {
        // Scheduling a tag replaces any pending timeout with the same tag instead of stacking a
        // second one.
        cancelTimeout(tag);
        timeoutHandler.sendEmptyMessageDelayed(tag, delayMs);
    }

    /**
     * 取消指定标记的超时
     */
    public void cancelTimeout(int tag) {
        timeoutHandler.removeMessages(tag);
    }
}
