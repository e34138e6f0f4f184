/*
 * Wraps navigation used by the accompany screens. The profile and recharge openers first pass
 * through ClickThrottle's default one-second window. They then look up their target service from
 * the component Router by simple class name. The network check shows a snackbar and returns true
 * when there is no connection.
 */
package com.velviria.feelsowarm.accompany.util;

import android.app.Activity;
import android.view.View;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.util.SnackbarUtils;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.ncoin.NcoinService;
import com.umeng.analytics.MobclickAgent;

/**
 * 陪伴页面通用导航封装
 */
public class AccompanyNavigator {

    /**
     * 打开用户资料页
     */
    public static void openUserInfo(Activity activity, String userId, String umengEvent) {
        // Uses the default throttle id, so a tap here within one second of any other default-id
        // throttled tap is dropped before the analytics event is sent.
        if (ClickThrottle.isFastDoubleClick()) return;
        // The analytics event is optional; null skips it but still opens the profile.
        if (umengEvent != null) {
            MobclickAgent.onEvent(activity, umengEvent);
        }
        MineService mineService = (MineService) Router.getInstance()
                .getService(MineService.class.getSimpleName());
        mineService.openUserInfoActivity(activity, userId);
    }

    /**
     * 跳转充值
     */
    public static void openRecharge(Activity activity) {
        if (ClickThrottle.isFastDoubleClick()) return;
        NcoinService ncoinService = (NcoinService) Router.getInstance()
                .getService(NcoinService.class.getSimpleName());
        ncoinService.goRechargeActivity(activity, 3);
    }

    /**
     * 网络检查，无网络时显示提示
     * @return true = 无网络，调用方应 return
     */
    public static boolean showNoNetworkTip(View anchor) {
        // When there is no connection, the tip is anchored to the given view and true tells the
        // caller to stop.
        if (!com.androidstudy.networkmanager.internal.NetworkUtil.isConnected(anchor.getContext())) {
            SnackbarUtils.make(anchor, "你的网络出小差了，检查下网络设置喔~",
                    3).show();
            return true;
        }
        return false;
    }
}
