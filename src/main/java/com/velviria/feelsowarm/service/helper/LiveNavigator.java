/*
 * Gathers navigation to live, replay, PingLi detail, web, message and friends screens. Each method
 * looks up the owning module's service through the component Router or ServiceRouter and calls its
 * open method. The methods keep no state and return nothing. launchLive and openMainWithRefresh
 * also open the main activity, the latter after posting an event.
 */
package com.velviria.feelsowarm.service.helper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.AppForegroundUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.pingli.PingLiService;

public class LiveNavigator {
    /**
     * The main activity is opened and the app brought to the front before ListenService is asked
     * for the page; isRecorded is passed straight through to pick live or replay.
     */
    public static void launchLive(Activity activity, int liveId, boolean isRecorded) {
        oms.mmc.util.LogUtil.log("test", "launchLive:" + liveId + "  | " + activity);
        MainService mService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        mService.openMainActivity(activity);
        AppForegroundUtils.bringToFront(activity);
        ListenService listenService = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
        listenService.displayLiveOrReplayPage(liveId, isRecorded);
    }

    /**
     * The three discovery entry points differ only in the browsing type passed: 2 here, 3 for
     * replays and 1 for openLiveRoomByUrl.
     */
    public static void openLiveRoom(Activity activity, String objId) {
        openDiscoveryBrowsing(activity, 2, objId);
    }

    public static void openReplayRoom(Activity activity, String objId) {
        openDiscoveryBrowsing(activity, 3, objId);
    }

    /**
     * The title argument is what reaches DiscoverService as the browsing data.
     */
    public static void openLiveRoomByUrl(Activity activity, String title) {
        openDiscoveryBrowsing(activity, 1, title);
    }

    public static void openPingliDetail(Activity activity, int pingLiId) {
        PingLiService pingLiService = (PingLiService) Router.getInstance().getService(PingLiService.class.getSimpleName());
        pingLiService.openPingliDetailActivity(activity, pingLiId);
    }

    public static void openWebView(Activity activity, String url, String title) {
        // An empty URL opens nothing; goWebViewActivity takes the title before the URL, the
        // reverse of this method's parameter order.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        mineService.goWebViewActivity(activity, title, url);
    }

    public static void openMessageMain(Activity activity, String pushTag) {
        // pushTag is appended unencoded as the openFrom query parameter, and an empty Bundle is
        // passed.
        UIRouter.getInstance().openUri(activity, "NL://message/main?openFrom=" + pushTag, new Bundle());
    }

    public static void openMainWithRefresh(Activity activity) {
        // The event with code 15001 is posted before the main activity opens, so subscribers
        // receive it first.
        EventMessage message = new EventMessage();
        message.setCode(15001);
        EventBusUtils.post(message);
        MainService mService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        mService.openMainActivity(activity);
    }

    private static void openDiscoveryBrowsing(Activity activity, int browsingType, String data) {
        DiscoverService discoverService = (DiscoverService) Router.getInstance().getService(DiscoverService.class.getSimpleName());
        discoverService.openDiscoveryBrowsingActivity(activity, browsingType, data);
    }

    public static void openLiveBroadcastNotice(Activity activity, int broadcastId) {
        MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        // MineService takes the id as a string.
        mineService.openLiveBroadcastNoticeActivity(activity, String.valueOf(broadcastId));
    }

    public static void openFriendsRoom(Activity activity, int objId) {
        // Only the object id reaches FriendsService.
        ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(objId);
    }
}
