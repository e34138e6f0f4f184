package com.velviria.feelsowarm.search;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.main.push.ImMessageReceiver;
import com.velviria.feelsowarm.service.helper.AdvertisementHelper;
import com.velviria.feelsowarm.user.impl.UserServiceImpl;
import com.velviria.feelsowarm.user.privacy.PrivacyPolicyHelper;

import java.lang.reflect.Field;
import java.util.List;

import omg.xingzuo.liba_core.bean.TalvavanUserInFo;
import omg.xingzuo.liba_core.util.UserInfoManager;

/**
 * What a test that logged in (AppRun.signIn) and opened the main screen (and the constellation pages)
 * leaves in the process and must drop in @After, as MainScreenTest does: the IM receiver singleton
 * with its observers, the IM login, the start-up chain's flags and preferences, the constellation
 * user and the user the login answered.
 */
public final class MainScreenLeftovers {

    private static final String[] KEYS = {"first_open_app_version", "PRIVACY_POLICY_DIALOG_SHOW_KEY",
            "privacy_policy_dialog_time_key", "user_sign_in_content", "LAST_ENTER_DATE_STR", "is_first_open_app_in_day",
            "XZ_CE_SHI", "user_info_cache"};

    private MainScreenLeftovers() {
    }

    @SuppressWarnings("unchecked")
    public static void drop() throws Exception {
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
        NIMClient.getService(AuthService.class).logout();
        BaseApplication.MAIN_ACTIVITY_IS_RESUME = false;
        PrivacyPolicyHelper.setShown(false);
        AdvertisementHelper.setPendingAdvertisement(null);
        UserInfoManager.Companion.getInstance().setUserInfo(new TalvavanUserInFo("", "", 1, 1, "", "1"));
        // the preferences the start-up chain and the login write
        for (String key : KEYS) {
            SpUtils.remove(key);
        }
        // the user the login answered, which later users are merged with
        Field loggedIn = UserServiceImpl.class.getDeclaredField("initUserInfo");
        loggedIn.setAccessible(true);
        loggedIn.set(null, null);
    }
}
