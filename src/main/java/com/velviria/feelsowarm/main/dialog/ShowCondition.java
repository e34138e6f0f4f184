/*
 * Base link of the start-up dialog chain. check runs a subclass's checkCondition with a callback:
 * showFail, or any exception thrown before it returns, hands control to next, while showSuccess
 * only logs and so ends the chain. Subclasses may answer at once or later from async callbacks,
 * and the chain advances only when they call back. It also provides isLiveFragmentShowing for
 * subclasses that must not cover a live screen.
 */
package com.velviria.feelsowarm.main.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.util.LogUtil;

/**
 * model条件收集
 * 先收集所有modal弹窗
 * 然后一条一条检查条件
 */
abstract class ShowCondition {
    /**
     * Captured once in the constructor; it is not refreshed if the listener's activity changes or
     * is collected later.
     */
    protected FragmentActivity activity;
    protected InitDialogListener listener;
    /**
     * Successor in the chain; null marks the last condition.
     */
    public ShowCondition next;

    public ShowCondition(InitDialogListener listener) {
        this.activity = listener.getActivity();
        this.listener = listener;
    }

    public final void check() {
        try {
            checkCondition(new IShowCallback() {
                @Override
                public void showSuccess() {
                    LogUtil.log(InitShowDialogManager.TAG, getName() + "满足展示条件，开始展示");
                }

                @Override
                public void showFail() {
                    onConditionFailed();
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown before checkCondition returns are caught here, not those
            // raised later inside asynchronous callbacks.
            onConditionFailed();
            e.printStackTrace();
        }
    }

    private void onConditionFailed() {
        if (next != null) {
            LogUtil.log(InitShowDialogManager.TAG, getName() + "不满足条件，开始检查" + next.getName());
            next.check();
        } else {
            LogUtil.log(InitShowDialogManager.TAG, getName() + "不满足条件");
        }
    }

    /**
     * Each of the three services names a live fragment class. The fragment is looked up with that
     * class's full name as its tag, so it is found only if it was added under that tag.
     */
    protected boolean isLiveFragmentShowing() {
        String listenLiveFragment = ((ListenService) Router.getInstance().getService(ListenService.class.getSimpleName()))
                .getLiveFragmentClass().getName();
        String accompanyLiveFragment = ServiceRouter.getService(AccompanyService.class).getFragmentMainClass().getName();
        String friendsLiveFragment = ServiceRouter.getService(FriendsService.class).getLiveFragment().getName();

        return isFragmentShowing(listenLiveFragment) || isFragmentShowing(accompanyLiveFragment) || isFragmentShowing(friendsLiveFragment);
    }

    private boolean isFragmentShowing(String name) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(name);
        // Showing means found, a BaseFragment and not hidden; a fragment added under the tag but
        // hidden counts as not showing.
        return fragment != null && fragment instanceof BaseFragment && !fragment.isHidden();
    }

    abstract String getName();

    /**
     * 执行检查是否允许展示弹窗
     */
    abstract void checkCondition(IShowCallback callback);
}
