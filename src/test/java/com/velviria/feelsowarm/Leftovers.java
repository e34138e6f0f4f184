package com.velviria.feelsowarm;

import android.app.Application;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.core.helper.NewUserWindow;
import com.velviria.feelsowarm.base.init.UserInfoStore;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.main.push.ImMessageReceiver;
import com.velviria.feelsowarm.main.util.NotifyGuideHelper;
import com.velviria.feelsowarm.service.helper.AdvertisementHelper;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.privacy.PrivacyPolicyHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import omg.xingzuo.liba_core.bean.TalvavanUserInFo;
import omg.xingzuo.liba_core.util.UserInfoManager;

/**
 * What a run of the app (AppRun) leaves in the process beyond its
 * Application (the static preferences, the signed-in user's rows and the profile the user service keeps, the IM session and the main
 * screen's process-wide IM receiver, the dialog flags, the folders FileProvider keeps): cleared after each test.
 */
public final class Leftovers {

    private static final String[] KEYS = {"first_open_app_version", "PRIVACY_POLICY_DIALOG_SHOW_KEY",
            "privacy_policy_dialog_time_key", "user_sign_in_content", "LAST_ENTER_DATE_STR", "is_first_open_app_in_day",
            "recharge_award_dialog_has_show", "XZ_CE_SHI", "up_wealth", "open_notify_dialog_has_show",
            "checkNewUserAward", "live", "login_phone",
            // the flag the daily reset writes under its hidden key (the preferences outlive a run)
            ""};

    private Leftovers() {
    }

    @SuppressWarnings("unchecked")
    public static void clear(Application app) throws Exception {
        // what the run left on the app's pool (it would write into the next run's preferences)
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && pool.getActiveCount() + pool.getQueue().size() > 0; i++) {
            Thread.sleep(10);
        }
        for (String key : KEYS) {
            SpUtils.remove(key);
        }
        UserInfoStore.clearUserInfo(app);
        ServiceRouter.getService(UserService.class).setInitUserInfoData(null);
        NewUserWindow.instance.updateWindow(null);
        PrivacyPolicyHelper.setShown(false);
        AdvertisementHelper.setPendingAdvertisement(null);
        NotifyGuideHelper.cancelReminder();
        NIMClient.getService(AuthService.class).logout();
        NimBus.hostClear();
        BaseApplication.MAIN_ACTIVITY_IS_RESUME = false;
        dropImReceiver();
        dropFileProviderRoots();
        UserInfoManager.Companion.getInstance().setUserInfo(new TalvavanUserInFo("", "", 1, 1, "", "1"));
    }

    /** FileProvider keeps the folders it first resolved, which lie in that test's own storage. */
    public static void dropFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Takes the main screen's IM receiver (a process-wide singleton) off the IM stand-in and drops it. */
    @SuppressWarnings("unchecked")
    public static void dropImReceiver() throws Exception {
        Field instance = ImMessageReceiver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ImMessageReceiver receiver = (ImMessageReceiver) instance.get(null);
        if (receiver != null) {
            Field messages = ImMessageReceiver.class.getDeclaredField("messageObserver");
            Field notifications = ImMessageReceiver.class.getDeclaredField("notificationObserver");
            messages.setAccessible(true);
            notifications.setAccessible(true);
            MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
            observe.observeReceiveMessage((Observer<List<IMMessage>>) messages.get(receiver), false);
            observe.observeCustomNotification((Observer<CustomNotification>) notifications.get(receiver), false);
            instance.set(null, null);
        }
    }
}
