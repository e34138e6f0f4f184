package com.velviria.feelsowarm.base.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.alert.TipDialog;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ToastUtils;

/**
 * 获奖通知：推送的 award 类消息在当前页面弹出提示框（标题 + 说明）。
 * <p>
 * Shown on the main thread over the activity in front; with no live activity the title (or the
 * message) goes out as a toast instead.
 */
public class AwardNotice {

    private AwardNotice() {
    }

    public static void show(final String title, final String message) {
        new Handler(Looper.getMainLooper()).post(() -> showNow(title, message));
    }

    private static void showNow(String title, String message) {
        String content;
        if (TextUtils.isEmpty(title)) {
            content = message;
        } else if (TextUtils.isEmpty(message)) {
            content = title;
        } else {
            content = title + "\n" + message;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Activity activity = BaseApplication.getApplication() == null ? null
                : BaseApplication.getApplication().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            ToastUtils.getInstance().show(content);
            return;
        }
        TipDialog.create(activity).setContentText(content).setConfirmText("我知道了").show();
    }
}
