/*
 * Decides whether to show the open-notifications guide dialog, and runs a delayed reminder event.
 * showNotifyGuide shows the dialog through the message-center service only on a day's first
 * launch, only while system notifications are off, and only if the shared-preference flag is not
 * yet set. scheduleReminder and cancelReminder share a static flag and handler, and the posted
 * task checks the flag before it posts anything.
 */
package com.velviria.feelsowarm.main.util;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.DailyStateUtil;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息推送入口
 *
 */
public class NotifyGuideHelper {
    private static final String NOTIFY_SP_KEY = "open_notify_dialog_has_show";
    private static boolean reminderCancelled;
    private static List<GuideDialogReqModel> requestList = new ArrayList<>();
    /**
     * Posts event code 30005 on the event bus unless cancelReminder ran after the last
     * scheduleReminder.
     */
    private static Runnable reminderTask = new Runnable() {
        @Override
        public void run() {
            if (reminderCancelled) return;

            EventMessage eventMessage = new EventMessage();
            eventMessage.setCode(30005);
            EventBusUtils.post(eventMessage);
        }
    };
    private static Handler handler = new Handler();

    /**
     * 显示开启推送弹窗
     */
    public static boolean showNotifyGuide(FragmentManager fm) {
        //今天首次启动
        if (!DailyStateUtil.isFirstOpenToday()) {
            return false;
        }

        //系统通知所以权限已打开
        if (NotificationManagerCompat.from(ApplicationHolder.getContext()).areNotificationsEnabled()) {
            return false;
        }

        //弹窗已展示
        if (SpUtils.getBooleanOrDefault(NOTIFY_SP_KEY, false)) {
            return false;
        }

        MsgCenterService service = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
        service.showOpenNotifyGuideDialog(fm);
        // Marks the dialog as shown, so every later call returns false at the preference check.
        SpUtils.putBoolean(NOTIFY_SP_KEY, true);
        return true;
    }

    public static void scheduleReminder() {
        reminderCancelled = false;
        // Clears every pending callback on this handler, so repeated calls leave a single reminder
        // one minute out.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(reminderTask, 60000);
    }

    public static void cancelReminder() {
        reminderCancelled = true;
    }
}
