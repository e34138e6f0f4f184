/*
 * Decides, as one link in a chain of ShowCondition checks, whether to show the wealth-level
 * upgrade dialog. It first sends a PATCH to the notice-setup endpoint that sets the show_level
 * option with status 1. It then combines the returned status, the cached user's wealth grade and
 * the stored up_wealth flag to pick success or failure. The request's Disposable goes into the
 * listener's pool, and the result reaches the IShowCallback asynchronously through notifyResult.
 * It also cancels the reminder that XingZuoGuideChecker schedules when it is blocked.
 */
package com.velviria.feelsowarm.main.dialog;

import android.text.TextUtils;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.network.RxRequest;
import com.velviria.feelsowarm.base.ui.WealthLevelUpgradeDialog;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.main.util.NotifyGuideHelper;
import com.velviria.feelsowarm.service.user.UserService;

import io.reactivex.disposables.Disposable;

public class WealthLevelUpgradeChecker extends ShowCondition {

    /**
     * Stores the link that follows this one in the inherited next field.
     */
    public WealthLevelUpgradeChecker(InitDialogListener listener, ShowCondition next) {
        super(listener);
        this.next = next;
    }

    @Override
    void checkCondition(IShowCallback callback) {
        String userId = ServiceRouter.getService(UserService.class).getUserId(activity);
        // Without a user id no request is sent and the check fails at once.
        if (userId == null) {
            callback.showFail();
            return;
        }

        // The result comes back later on the request's subscription, so checkCondition returns
        // before the callback fires; pooling the Disposable lets the listener cancel the pending
        // request.
        Disposable disposable = requestShowLevelSetting(userId, isSuc -> notifyResult(callback, isSuc));
        listener.getDisposablePool().add(disposable);

        // 停止提醒
        NotifyGuideHelper.cancelReminder();
    }

    /**
     * Unboxes the result and maps true to showSuccess and false to showFail.
     */
    private static void notifyResult(IShowCallback callback, Boolean isSuc) {
        if (isSuc) {
            callback.showSuccess();
        } else {
            callback.showFail();
        }
    }

    /**
     * Sends user_id, option=show_level and status="1" as a PATCH. A parsed StateResult goes to
     * handleSetupResult, and any stream error goes to onSetupError, so every outcome ends in
     * exactly one baseCallBack call from these paths.
     */
    private Disposable requestShowLevelSetting(String userId, BaseCallBack<Boolean> baseCallBack) {
        final HttpParams params = new HttpParams();
        params.put("user_id", userId);
        params.put("option", "show_level");
        params.put("status", String.valueOf(1));
        return RxRequest.RxRequestBuilder.create(activity)
                .setUrl(HttpApi.getApiUrl("/user/notice/setup"))
                .setParams(params)
                .build()
                .patch(StateResult.class)
                .subscribe(stateResult -> handleSetupResult(baseCallBack, stateResult), e -> onSetupError(baseCallBack, e));
    }

    /**
     * Any exception thrown while deciding or showing the dialog is reported as a failure, so the
     * callback still gets an answer.
     */
    private void handleSetupResult(BaseCallBack baseCallBack, StateResult result) {
        try {
            checkWealthUpgrade(result.getStatus(), baseCallBack);
        } catch (Exception e) {
            baseCallBack.call(false);
            e.printStackTrace();
        }
    }

    private static void onSetupError(BaseCallBack baseCallBack, Throwable e) {
        baseCallBack.call(false);
    }

    /**
     * Shows the dialog only when a user and a label exist, the grade is not "1_0", and either
     * status is 0 or status is 1 with up_wealth set. For example, status 0 with grade "2_1" shows
     * the dialog, while status 1 with up_wealth unset reports false.
     */
    private void checkWealthUpgrade(int status, BaseCallBack<Boolean> baseCallBack) {
        UserInfo user = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo(activity);
        if (user == null){
            baseCallBack.call(false);
            return;
        }
        // An unset up_wealth key counts as false, so status 1 alone never shows the dialog.
        final boolean autoShow = SpUtils.getBooleanOrDefault("up_wealth", false);
        final Label userLabel = user.getLabel();
        if (userLabel != null) {
            String wealthGrade = userLabel.getWealthGrade();
            if (!TextUtils.equals("1_0", wealthGrade)) {
                if (status == 0 || (status == 1 && autoShow)) {
                    // Success is reported before the dialog is shown, using the grade string the
                    // label returned.
                    baseCallBack.call(true);
                    WealthLevelUpgradeDialog dialog = WealthLevelUpgradeDialog.newInstance(wealthGrade);
                    dialog.show(activity.getSupportFragmentManager(), WealthLevelUpgradeDialog.class.getSimpleName());
                } else {
                    baseCallBack.call(false);
                }
            } else {
                //初级不需要升级弹窗
                baseCallBack.call(false);
            }
        } else {
            baseCallBack.call(false);
        }
    }

    @Override
    String getName() {
        // Fixed label naming this condition.
        return "财富升级弹窗";
    }
}
