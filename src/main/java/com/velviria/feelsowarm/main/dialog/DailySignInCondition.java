/*
 * Start-up chain step that shows the daily sign-in dialog from sign-in data cached as JSON in
 * preferences, then clears that cache so the same data is shown only once.
 */
package com.velviria.feelsowarm.main.dialog;

import android.text.TextUtils;

import com.velviria.feelsowarm.base.core.bean.DaliySignInModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.service.user.UserService;

public class DailySignInCondition extends ShowCondition {
    public DailySignInCondition(InitDialogListener listener, ShowCondition next) {
        super(listener);
        this.next = next;
    }

    @Override
    String getName() {
        return "每日签到弹窗";
    }

    @Override
    void checkCondition(IShowCallback callback) {
        // A missing or empty entry means there is no pending sign-in data, so the chain moves on
        // to the next condition.
        String signInContent = SpUtils.getStringOrDefault("user_sign_in_content", "");
        if (TextUtils.isEmpty(signInContent)) {
            callback.showFail();
            return;
        }

        DaliySignInModel sign = GsonHolder.fromJson(signInContent, DaliySignInModel.class);
        if (sign != null && sign.getOptions() != null) {
            ServiceRouter.getService(UserService.class).showSignInDialog(activity, sign.getOptions());
        }
        callback.showSuccess();
        // Clearing the stored content makes a later recheck fail at the empty check above.
        SpUtils.putString("user_sign_in_content", "");
    }
}
