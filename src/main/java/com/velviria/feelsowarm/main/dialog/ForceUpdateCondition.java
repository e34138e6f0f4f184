/*
 * Start-up chain step that asks UpdateChecker about a forced update. It reports success only when
 * the checker answers true while the main activity is resumed and no live fragment is visible;
 * otherwise the chain continues.
 */
package com.velviria.feelsowarm.main.dialog;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.update.UpdateChecker;

public class ForceUpdateCondition extends ShowCondition {
    public ForceUpdateCondition(InitDialogListener listener, ShowCondition next) {
        super(listener);
        this.next = next;
    }

    @Override
    String getName() {
        return "强制更新弹窗";
    }

    @Override
    void checkCondition(IShowCallback callback) {
        // The answer arrives later through the lambda, and the chain only advances once the
        // checker calls back.
        UpdateChecker.getInstance()
                .checkUpdate(activity, "nl20181218", false,
                        option -> onUpdateChecked(callback, option));
    }

    private void onUpdateChecked(IShowCallback callback, Boolean option) {
        // Example: option true but a live fragment visible gives showFail, so the privacy policy
        // condition is checked next.
        boolean show = BaseApplication.MAIN_ACTIVITY_IS_RESUME && !isLiveFragmentShowing();
        if (option && show) {
            callback.showSuccess();
        } else {
            callback.showFail();
        }
    }
}
