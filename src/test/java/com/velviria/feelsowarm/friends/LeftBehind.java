package com.velviria.feelsowarm.friends;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.Leftovers;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.init.UserInfoStore;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.discover.ui.ScrollCommentQueue;
import com.velviria.feelsowarm.discover.util.DynamicAudioPlayerManager;
import com.velviria.feelsowarm.listen_component.util.ImMessageManager;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.helper.AdvertisementHelper;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.privacy.PrivacyPolicyHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;


import omg.xingzuo.liba_core.bean.TalvavanUserInFo;
import omg.xingzuo.liba_core.util.UserInfoManager;

/**
 * What a run of the friends room and dynamics tests leaves in process-wide singletons: the signed-in
 * user and the profile the main screen loaded, the IM login and the main screen's IM receiver, an open friends room and its flags, the
 * comment queue and audio player of the dynamics, the test's microphone.
 */
public final class LeftBehind {

    private LeftBehind() {
    }

    /** Leaves a friends room still open the app's way (event 10028), while its screen is there. */
    public static void leaveRoom() {
        FriendsService friends = ServiceRouter.getService(FriendsService.class);
        friends.closeIfFriendRoomExist();
        AppRun.settle();
    }

    @SuppressWarnings("unchecked")
    public static void cleanUp() throws Exception {
        ServiceRouter.getService(FriendsService.class).clearFlag();
        RoomEntryManager.setInterceptor(null);
        ServiceRouter.getService(ListenService.class).setRoomLifecycleInterceptor(null);
        ScrollCommentQueue.getInstance().reset();
        DynamicAudioPlayerManager.getInstance().stop();
        ShadowAudioRecord.clearSource();
        UserInfoStore.clearUserInfo(RuntimeEnvironment.getApplication());
        // the profile the main screen loaded, which the service merges into every user it reads
        ServiceRouter.getService(UserService.class).setInitUserInfoData(null);
        ImMessageManager.getInstance().release();
        NIMClient.getService(AuthService.class).logout();
        BaseApplication.MAIN_ACTIVITY_IS_RESUME = false;
        PrivacyPolicyHelper.setShown(false);
        AdvertisementHelper.setPendingAdvertisement(null);
        Leftovers.dropImReceiver();
        UserInfoManager.Companion.getInstance().setUserInfo(new TalvavanUserInFo("", "", 1, 1, "", "1"));
    }
}
