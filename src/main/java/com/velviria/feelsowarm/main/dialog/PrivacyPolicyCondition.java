/*
 * Start-up chain step that lets UserService decide whether to show the privacy policy dialog. A
 * true result is reported as success, which ends the chain; false moves on to the next condition.
 */
package com.velviria.feelsowarm.main.dialog;

import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.user.UserService;

public class PrivacyPolicyCondition extends ShowCondition {
    public PrivacyPolicyCondition(InitDialogListener listener, ShowCondition next) {
        super(listener);
        this.next = next;
    }

    @Override
    String getName() {
        return "隐私协议弹窗";
    }

    @Override
    void checkCondition(IShowCallback callback) {
        if (ServiceRouter.getService(UserService.class).showPrivacyPolicyDialog(activity.getSupportFragmentManager())) {
            callback.showSuccess();
        } else {
            callback.showFail();
        }
    }
}
