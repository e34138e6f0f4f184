/*
 * Shows the XingZuoService test dialog at most once, as one link in the ShowCondition chain. The
 * check fails when checkInfo is false or when the XZ_CE_SHI preference is already set. When
 * checkInfo passes, the dialog shows only if the main activity is resumed, no live fragment is
 * showing, and neither the new-user guide, the privacy dialog nor the push-notify dialog is up. If
 * anything blocks it, a reminder is scheduled instead and no callback method is called.
 */
package com.velviria.feelsowarm.main.dialog;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.main.util.NotifyGuideHelper;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.service.xingzuo.XingZuoService;

public class XingZuoGuideChecker extends ShowCondition {

    public XingZuoGuideChecker(InitDialogListener listener, ShowCondition next) {
        // Stores the link that follows this one in the inherited next field.
        super(listener);
        this.next = next;
    }

    @Override
    void checkCondition(IShowCallback callback) {
        if (ServiceRouter.getService(XingZuoService.class).checkInfo()) {
            // 已经引导过就不再弹出
            boolean hasTest = SpUtils.getBoolean("XZ_CE_SHI");
            if (hasTest) {
                callback.showFail();
                return;
            }

            final boolean showingNewGuide = ServiceRouter.getService(UserService.class).isShowingNewGuide();
            final boolean showingPrivacy = ServiceRouter.getService(UserService.class).isShowingPrivacy();
            // All three are read right now, so the decision reflects which dialogs are showing at
            // this moment.
            final boolean showingPushNotify = ServiceRouter.getService(MsgCenterService.class).isShowPushNotifyDialog();

            if (BaseApplication.MAIN_ACTIVITY_IS_RESUME && !isLiveFragmentShowing()
                    && (!showingNewGuide)
                    && (!showingPrivacy)
                    && (!showingPushNotify)
            ) {
                callback.showSuccess();
                // The flag is written before the dialog is shown, so later checks fail through the
                // hasTest branch.
                SpUtils.putBoolean("XZ_CE_SHI", true);
                ServiceRouter.getService(XingZuoService.class).showTestDialog(activity);
            } else {
                // 当前被阻挡，等一会重试
                NotifyGuideHelper.scheduleReminder();
            }
        } else {
            callback.showFail();
        }
    }

    @Override
    String getName() {
        // Fixed label naming this condition.
        return "运势信息引导弹窗";
    }
}
