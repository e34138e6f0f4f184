/*
 * Start-up chain step for the first-recharge offer dialog. It queries the server only when the
 * user has at most 7 remaining days and the dialog has not been marked shown in preferences. The
 * request's subscription goes into the shared pool so the manager can dispose it on destroy. The
 * server's is_first value, together with the live-fragment check, decides whether the dialog is
 * shown.
 */
package com.velviria.feelsowarm.main.dialog;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.network.RxRequest;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.user.UserService;

public class RechargeAwardCheck extends ShowCondition {
    public RechargeAwardCheck(InitDialogListener listener, ShowCondition next) {
        super(listener);
        this.next = next;
    }

    @Override
    void checkCondition(IShowCallback callback) {
        UserService userService = ServiceRouter.getService(UserService.class);
        UserInfo userInfo = userService.getUserInfo();
        if (userInfo == null) {
            callback.showFail();
            return;
        }

        // 初始化新优惠提示
        if (userInfo.getRemainDay() <= 7 && !SpUtils.getBooleanOrDefault("recharge_award_dialog_has_show", false)) {
            // Example: remainDay 7 with the flag unset sends the request, while remainDay 8 or an
            // already set flag fails straight away.
            listener.getDisposablePool().add(RxRequest.RxRequestBuilder.create(activity)
                    .setUrl(HttpApi.getApiUrl("/ncoin/recharge/today/first"))
                    .build().get(IsFirstModel.class)
                    .subscribe(result -> {

                        handleRechargeModel(callback, userService, result);
                    }, err -> {
                        onRequestError(callback, err);
                    }));
        } else {
            callback.showFail();
        }
    }

    private void handleRechargeModel(IShowCallback callback, UserService userService, IsFirstModel result) {
        if (result == null) {
            callback.showFail();
            return;
        }
        // Only an is_first of 1 can lead to the dialog; any other value, such as 0, moves on to
        // the next condition.
        if (result.getIsFirst() == 1) {
            if (isLiveFragmentShowing()) {
                // The flag is written before the dialog is shown, so it is offered at most once
                // while the stored flag stays set.
                SpUtils.putBoolean("recharge_award_dialog_has_show", true);
                userService.showNewUserRechargeAwardDialog(activity.getSupportFragmentManager());
                callback.showSuccess();
            } else {
                callback.showFail();
            }
        } else {
            callback.showFail();
        }
    }

    /**
     * Any request error is treated like an absent result and hands over to the next condition.
     */
    private static void onRequestError(IShowCallback callback, Throwable err) {
        callback.showFail();
    }

    @Override
    String getName() {
        return "首充优惠弹窗";
    }

    /**
     * Response body model; Gson fills isFirst from the JSON field is_first.
     */
    class IsFirstModel extends HttpBaseModel {
        private static final long serialVersionUID = 8068776898469360216L;

        @SerializedName("is_first")
        int isFirst;

        int getIsFirst() {
            return isFirst;
        }

    }
}
