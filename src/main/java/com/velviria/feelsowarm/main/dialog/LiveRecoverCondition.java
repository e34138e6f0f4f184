/*
 * Start-up chain step that offers to restore a live session. It asks the accompany service first
 * and, only if that reports false, the listen service. Success from either one stops the chain.
 * The chain continues when there is no activity, no user info, or both services report false.
 */
package com.velviria.feelsowarm.main.dialog;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.user.UserService;

public class LiveRecoverCondition extends ShowCondition {

    public LiveRecoverCondition(InitDialogListener listener, ShowCondition next) {
        super(listener);
        this.next = next;
    }

    @Override
    String getName() {
        return "直播恢复弹窗";
    }

    @Override
    void checkCondition(IShowCallback callback) {
        if (activity == null) {
            callback.showFail();
            return;
        }
        // The user service is looked up by its simple class name, the same key used when services
        // are registered.
        UserService userService = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName()));
        UserInfo userInfo = userService.getUserInfo(activity);
        if (userInfo == null) {
            callback.showFail();
        } else {
            AccompanyService accompanyService = (AccompanyService) Router.getInstance().getService(AccompanyService.class.getSimpleName());
            accompanyService.checkStatus(activity, userInfo, (succeed) -> checkListenStatus(userInfo, callback, succeed));
        }
    }

    /**
     * Example: accompany reports true, so showSuccess runs without querying the listen service.
     * Accompany false and listen true also ends in showSuccess, and both false ends in showFail.
     */
    private void checkListenStatus(UserInfo userInfo, IShowCallback callback, Boolean succeed) {
        if (!succeed) {
            ListenService listenService = ServiceRouter.getService(ListenService.class);
            listenService.checkStatus(activity, userInfo, listenSucceed -> notifyResult(callback, listenSucceed));
        } else {
            callback.showSuccess();
        }
    }

    private static void notifyResult(IShowCallback callback, Boolean succeed) {
        if (succeed) {
            callback.showSuccess();
        } else {
            callback.showFail();
        }
    }
}
