package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.OnRankLevelListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.RankLevelHeader;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.service.AudioService;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.view.BuyGunDialog;
import com.velviria.feelsowarm.listen.core.AppForegroundServer;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.listen_component.LivePaidTipsDialog;
import com.velviria.feelsowarm.listen_component.view.DecorateComingLayout;
import com.velviria.feelsowarm.listen_component.view.MiniFloatManager;
import com.velviria.feelsowarm.user.view.codeinputview.CodeInputView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * Entering a live room as a listener, from the start (房间 › a live card) through the API
 * stand-in: the room, its channels and the listener in them, off the room's count after 退出,
 * the host's black list, the switch from a minimised room to another; a paid room;
 * minimising to the mini player and leaving; the background service; the voice channel
 * joined with the stand-in's token; a new user taken from whom to follow into the live of one
 * suggested on air.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveEntryTest {

    private ListenerRun run;

    @After
    public void tearDown() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        if (MiniFloatManager.getInstance().isFloatShown()) {
            MiniFloatManager.getInstance().removeFloat(false);
        }
        if (run != null) {
            run.close();
        }
    }

    /** The accounts online in the IM chat room, as the IM SDK lists them. */
    private static List<String> chatRoomMembers(String chatroomId) {
        List<String> accounts = new ArrayList<>();
        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(chatroomId, MemberQueryType.ONLINE_NORMAL, 0, 50)
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<List<ChatRoomMember>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMember> result, Throwable exception) {
                        for (ChatRoomMember m : result) accounts.add(m.getAccount());
                    }
                });
        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(chatroomId, MemberQueryType.GUEST, 0, 50)
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<List<ChatRoomMember>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMember> result, Throwable exception) {
                        for (ChatRoomMember m : result) accounts.add(m.getAccount());
                    }
                });
        AppRun.settle();
        return accounts;
    }

    @Test
    public void aTapOnALiveCardOpensTheRoomWithItsHostAndItsChannelsWithTheListenerInThem() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台·陪你到天亮");
        run.signIn("小白", 0);

        LiveRoomFragment room = run.enter(live);

        assertEquals("阿树", AppRun.text(run.main, R.id.vLiveRoomTopUserName));
        assertEquals("深夜电台主播", AppRun.text(run.main, R.id.vLiveRoomTopUserDescribe));
        // the room's greeting in its chat: the chat room was entered
        assertTrue(ListenerRun.holds(room.getView(), "深夜电台·陪你到天亮"));
        Store.Live detail = run.store.live(live.id);
        assertTrue(chatRoomMembers(detail.chatroomId).contains(String.valueOf(run.me.wfId)));
        assertEquals(2, run.store.onlineCount(live));
        assertTrue(ListenerRun.presenter(room).getMicManager().isQueued());
    }

    @Test
    public void aListenerWhoLeavesByExitIsNoLongerCountedOnTheRoomsCard() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        run.enter(live);

        run.main.findViewById(R.id.vLiveRoomTopClose).performClick();
        AppRun.settle();
        ListenerRun.dialog().findViewById(R.id.accompany_dialog_user_close_tips_cancel).performClick();
        AppRun.waitFor(() -> run.liveRoom() == null);

        // the 房间 list, pulled down, counts the host alone
        ((SmartRefreshLayout) run.main.findViewById(R.id.listen_refresh_layout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.settle();
        TextView online = run.card(live).findViewById(R.id.base_item_numberpeopleview).findViewById(R.id.base_item_live_playing_text);
        assertEquals("1", online.getText().toString());
        assertEquals(1, run.store.onlineCount(live));
    }

    @Test
    public void aNewUserFollowingTheSuggestionsIsTakenIntoTheLiveOfOneOnAir() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        Activity login = run.run.open("NL://user/main");
        run.run.tap(login, R.id.user_fragment_login_prompt_user_login);
        ((EditText) login.findViewById(R.id.code_login_phone)).setText("13800138000");
        run.run.tap(login, R.id.code_login_getcode);
        ((CodeInputView) login.findViewById(R.id.code_input_view)).setCode(run.store.verifyCode("13800138000"));
        Activity whomToFollow = run.run.next(login);
        assertTrue(ListenerRun.holds(whomToFollow.getWindow().getDecorView(), "阿树"));

        run.main = run.run.tap(whomToFollow, R.id.user_activity_recommended_person_follow);
        AppRun.waitFor(() -> run.liveRoom() != null && ListenerRun.presenter(run.liveRoom()).isLoaded());
        AppRun.settle();
        assertEquals("阿树", AppRun.text(run.main, R.id.vLiveRoomTopUserName));
        assertEquals(2, run.store.onlineCount(live));
    }

    @Test
    public void aListenerOnTheHostsBlackListIsToldAndStaysOut() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        run.store.addRoomBlack("talent", run.host.id, run.me.id, "master");

        run.tapCard(live);

        assertTrue(ShadowToast.showedToast("你已被主播拉黑，无法进入直播间"));
        assertNull(run.liveRoom());
        assertEquals(1, run.store.onlineCount(live));
    }

    @Test
    public void aCardTappedWhileAnotherRoomIsMinimisedLeavesThatRoomAndOpensItsOwn() throws Exception {
        run = ListenerRun.start();
        Store.Room first = run.openLive("深夜电台");
        Store.Room second = run.store.openRoom(run.other("13900000004", "南栀").id, true, null, "午后小憩", "");
        run.signIn("小白", 0);
        LiveRoomFragment firstRoom = run.enter(first);
        ShadowSettings.setCanDrawOverlays(true);
        minimise();

        run.tapCard(second);
        AppRun.waitFor(() -> run.liveRoom() != null && run.liveRoom() != firstRoom && ListenerRun.presenter(run.liveRoom()).isLoaded());
        AppRun.settle();

        assertFalse(firstRoom.isAdded());
        assertEquals("南栀", AppRun.text(run.main, R.id.vLiveRoomTopUserName));
        assertFalse(chatRoomMembers(run.store.live(first.id).chatroomId).contains(String.valueOf(run.me.wfId)));
        assertTrue(chatRoomMembers(run.store.live(second.id).chatroomId).contains(String.valueOf(run.me.wfId)));
    }

    /** 关闭 › 最小化. */
    private void minimise() {
        run.main.findViewById(R.id.vLiveRoomTopClose).performClick();
        AppRun.settle();
        Dialog exit = ListenerRun.dialog();
        assertEquals("最小化", ListenerRun.text(exit, R.id.accompany_dialog_user_close_tips_ok));
        exit.findViewById(R.id.accompany_dialog_user_close_tips_ok).performClick();
        AppRun.settle();
    }

    @Test
    public void aPaidRoomAsksItsPriceTakesTheCoinsOnceAndOpens() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("付费专场");
        live.channel = "pay";
        run.store.live(live.id).payCoins = 30;
        run.signIn("小白", 50);

        run.tapCard(live);
        Dialog tips = ListenerRun.dialog();
        assertTrue(tips instanceof LivePaidTipsDialog);
        assertEquals("当前房间为付费房间，进房需消耗30N币,你确定要进入吗?", ListenerRun.text(tips, R.id.tvDesc));
        tips.findViewById(R.id.tvConfirm).performClick();
        AppRun.waitFor(() -> run.liveRoom() != null && ListenerRun.presenter(run.liveRoom()).isLoaded());

        assertTrue(ShadowToast.showedToast("进房成功，已消耗30N币！"));
        assertEquals(20, run.me.coin);
        assertEquals(30, run.host.incomeCoin);
        assertEquals("pay_live", run.store.coinRecords(run.me.id).get(0).kind);
        assertEquals(-30, run.store.coinRecords(run.me.id).get(0).coins);
        assertEquals("阿树", AppRun.text(run.main, R.id.vLiveRoomTopUserName));

        // back in the list after leaving, the room opens without asking again
        ListenerRun.presenter(run.liveRoom()).leaveLiveRoom();
        AppRun.waitFor(() -> run.liveRoom() == null);
        run.tapCard(live);
        AppRun.waitFor(() -> run.liveRoom() != null && ListenerRun.presenter(run.liveRoom()).isLoaded());
        assertEquals(20, run.me.coin);
    }

    @Test
    public void aPaidRoomTheBalanceDoesNotCoverOffersARechargeAndStaysClosed() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("付费专场");
        live.channel = "pay";
        run.store.live(live.id).payCoins = 30;
        run.signIn("小白", 29);

        run.tapCard(live);
        ListenerRun.dialog().findViewById(R.id.tvConfirm).performClick();
        AppRun.settle();

        assertTrue(ListenerRun.dialog() instanceof BuyGunDialog);
        assertNull(run.liveRoom());
        assertEquals(29, run.me.coin);
        assertTrue(run.store.coinRecords(run.me.id).isEmpty());
    }

    @Test
    public void minimisedTheRoomKeepsPlayingInTheMiniPlayerWhichBringsItBackAndExitLeavesItsChannels() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        LiveRoomFragment room = run.enter(live);
        ShadowSettings.setCanDrawOverlays(true);

        minimise();
        assertTrue(room.isHidden());
        assertTrue(MiniFloatManager.getInstance().isFloatShown());
        String chatroom = run.store.live(live.id).chatroomId;
        assertTrue(chatRoomMembers(chatroom).contains(String.valueOf(run.me.wfId)));

        View mini = floatView();
        long t = SystemClock.uptimeMillis();
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 40, 40, 0));
        AppRun.settle();
        assertFalse(MiniFloatManager.getInstance().isFloatShown());
        assertSame(room, run.liveRoom());
        assertFalse(room.isHidden());

        run.main.findViewById(R.id.vLiveRoomTopClose).performClick();
        AppRun.settle();
        Dialog exit = ListenerRun.dialog();
        assertEquals("退出", ListenerRun.text(exit, R.id.accompany_dialog_user_close_tips_cancel));
        exit.findViewById(R.id.accompany_dialog_user_close_tips_cancel).performClick();
        AppRun.waitFor(() -> run.liveRoom() == null);
        assertFalse(chatRoomMembers(chatroom).contains(String.valueOf(run.me.wfId)));
        assertEquals(1, run.store.onlineCount(live));
    }

    /** The mini player the window manager shows over the app. */
    private View floatView() {
        WindowManager wm = (WindowManager) run.run.app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void whileInTheRoomAForegroundServiceShowsItAndLeavingStopsIt() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        List<Intent> started = new ArrayList<>();
        run.enter(live);
        for (Intent i; (i = shadowOf(run.run.app).getNextStartedService()) != null; ) started.add(i);

        Intent foreground = null;
        for (Intent i : started) {
            if (AppForegroundServer.class.getName().equals(i.getComponent().getClassName())) foreground = i;
        }
        assertNotNull(foreground);
        assertTrue(started.stream().anyMatch(i -> AudioService.class.getName().equals(i.getComponent().getClassName())));
        AppForegroundServer service = Robolectric.buildService(AppForegroundServer.class, foreground).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("深夜电台", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(live.id, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("data1", -1));

        ListenerRun.presenter(run.liveRoom()).leaveLiveRoom();
        AppRun.waitFor(() -> run.liveRoom() == null);
        List<String> stopped = new ArrayList<>();
        for (Intent i; (i = shadowOf(run.run.app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.contains(AppForegroundServer.class.getName()));
        assertTrue(stopped.contains(AudioService.class.getName()));
    }

    @Test
    public void theRoomJoinsItsVoiceChannelWithTheTokenTheServerIssuedForTheListener() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        run.enter(live);

        String token = SpUtils.getString("rtcToken");
        assertTrue(token, token.startsWith("rtc:" + run.me.wfId + ":" + run.store.live(live.id).channelName + ":"));
    }

    @Test
    public void aRankLevelHeaderAsksItsListenerWhenTheRankLevelIsOpened() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        RankLevelHeader header = new RankLevelHeader(activity);
        layout.setRefreshHeader(header);
        List<RefreshLayout> asked = new ArrayList<>();
        header.setOnRankLevelListener(new OnRankLevelListener() {
            @Override
            public boolean onRankLevel(RefreshLayout refreshLayout) {
                return asked.add(refreshLayout);
            }

            @Override
            public int getRankHeight() {
                return 300;
            }
        });
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        header.openRankLevel(true);
        assertEquals(1, asked.size());
        assertSame(layout, asked.get(0));
    }

    @Test
    public void theEntranceLayoutPutBackOnTheScreenStillShowsAUserDrivingIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        DecorateComingLayout coming = new DecorateComingLayout(activity);
        root.addView(coming);
        root.removeView(coming);
        root.addView(coming);
        List<String> drivenIn = new ArrayList<>();
        coming.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                drivenIn.add(((TextView) child.findViewById(R.id.vListenComingVehicleAction)).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        EventMessage joined = new EventMessage(10041, "小白");
        joined.setExtra("{\"userAvatar\":\"\",\"vehicle\":{\"vehicleName\":\"跑车\"}}");
        EventBusUtils.post(joined);
        AppRun.waitFor(() -> !drivenIn.isEmpty());

        assertEquals("坐着跑车进来了", drivenIn.get(0));
        root.removeView(coming);
    }
}
