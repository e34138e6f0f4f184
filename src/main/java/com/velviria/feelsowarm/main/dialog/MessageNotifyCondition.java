/*
 * Start-up chain step that asks NotifyGuideHelper to show the notification guide. The opened flag
 * limits it to one successful showing per instance, so a recheck passes straight to the next
 * condition.
 */
package com.velviria.feelsowarm.main.dialog;

import com.velviria.feelsowarm.main.util.NotifyGuideHelper;

public class MessageNotifyCondition extends ShowCondition {
    private boolean opened;

    public MessageNotifyCondition(InitDialogListener listener, ShowCondition next) {
        super(listener);
        this.next = next;
    }

    @Override
    String getName() {
        return "消息通知开启弹窗";
    }

    @Override
    void checkCondition(IShowCallback callback) {
        if (opened) {
            callback.showFail();
            return;
        }

        if (NotifyGuideHelper.showNotifyGuide(activity.getSupportFragmentManager())) {
            callback.showSuccess();
            opened = true;
        } else {
            callback.showFail();
        }
    }
}
