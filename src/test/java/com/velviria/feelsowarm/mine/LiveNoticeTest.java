package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.listen.live.LiveRoomPresenter;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.live.agora.LiveChannelManager;
import com.velviria.feelsowarm.main.MainActivity;
import com.velviria.feelsowarm.mine.activity.LiveBroadcastNoticeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;

import server.Store;

/**
 * The notice page of a scheduled live: a listener opens it from the live's link, sees the
 * count down and follows the host to be told when it starts; the host opens it from the banner of
 * their Me page, calls the live off, or starts it and is taken into its room.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveNoticeTest {

    private AppRun run;
    private Store.User host;
    private Store.Live live;
    /** The main screen Me was opened from, where a started live opens. */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        host = run.store.createUser("13900002003", "晚风", 0);
        host.type = 2;
        // two and a half hours and half a minute from now
        live = run.store.addLive(host.id, "周末夜话", "", "周六晚上见", Instant.now().getEpochSecond() + 9030,
                new ArrayList<>(), false, 0);
    }

    @After
    public void tearDown() throws Exception {
        LiveRoomFragment room = home == null ? null : liveRoom();
        if (room != null) {
            Field presenter = BaseWarmFeelingMvpFragment.class.getDeclaredField("presenter");
            presenter.setAccessible(true);
            ((LiveRoomPresenter) presenter.get(room)).leaveLiveRoom();
            AppRun.waitFor(() -> liveRoom() == null);
        }
        RoomEntryManager.setInterceptor(null);
        LiveChannelManager.INSTANCE.rtmlogout("").subscribe(done -> { }, error -> { });
        AppRun.settle();
        run.close();
    }

    @Test
    public void aListenerOpensTheLinkSeesTheCountDownAndFollowsTheHost() {
        Store.User me = run.signIn("13800002004", "小雨");
        Activity main = run.show(new Intent(run.app, MainActivity.class)
                .setData(Uri.parse("feelsowarm://app/foreshow?id=" + live.roomId)));
        main.onWindowFocusChanged(true);
        LiveBroadcastNoticeActivity notice = run.next(main);
        AppRun.settle();
        assertEquals("周末夜话", AppRun.text(notice, R.id.mine_activity_live_broadcast_notice_theme));
        assertTrue(AppRun.text(notice, R.id.mine_activity_live_broadcast_notice_time).startsWith("2:30:"));
        assertEquals(View.GONE, notice.findViewById(R.id.mine_activity_live_broadcast_notice_start).getVisibility());
        assertEquals("开播通知我", AppRun.text(notice, R.id.mine_activity_live_broadcast_notice_notice));

        run.tap(notice, R.id.mine_activity_live_broadcast_notice_notice);
        assertEquals("你已关注Ta，开播会通知你哦~", AppRun.text(notice, R.id.mine_activity_live_broadcast_notice_notice));
        assertTrue(run.store.isFollowing(me.id, host.id));
    }

    /** The host's notice page, from the banner of their Me page (the scheduled live's). */
    private LiveBroadcastNoticeActivity hostsNotice() {
        run.signIn(host.phone, host.name);
        home = run.open("NL://main/main");
        Activity main = run.tap(home, R.id.mian_layout_MessageNotificationView);
        AppRun.waitFor(() -> main.findViewById(R.id.mine_homepage_livepromptview).hasOnClickListeners());
        LiveBroadcastNoticeActivity notice = run.tap(main, R.id.mine_homepage_livepromptview);
        AppRun.settle();
        assertEquals(View.VISIBLE, notice.findViewById(R.id.mine_activity_live_broadcast_notice_start).getVisibility());
        return notice;
    }

    @Test
    public void theHostCallsTheLiveOffFromItsNoticePage() {
        LiveBroadcastNoticeActivity notice = hostsNotice();

        run.tap(notice, R.id.mine_activity_live_broadcast_notice_cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> live.canceled);
        AppRun.settle();
        assertEquals("预告已撤消", AppRun.text(notice, R.id.mine_activity_live_broadcast_notice_cancel));
        assertEquals("00:00:00", AppRun.text(notice, R.id.mine_activity_live_broadcast_notice_time));
        assertFalse(notice.findViewById(R.id.mine_activity_live_broadcast_notice_start).isClickable());

        // the host leaves the app and comes back: the called-off notice stays called off
        Instrumentation screens = InstrumentationRegistry.getInstrumentation();
        screens.callActivityOnStop(notice);
        screens.callActivityOnResume(notice);
        AppRun.settle();
        assertEquals("00:00:00", AppRun.text(notice, R.id.mine_activity_live_broadcast_notice_time));
    }

    @Test
    public void theHostStartsTheLiveFromItsNoticePageAndIsInTheRoom() {
        LiveBroadcastNoticeActivity notice = hostsNotice();

        run.tap(notice, R.id.mine_activity_live_broadcast_notice_start);
        ShadowDialog.getLatestDialog().findViewById(R.id.accompany_dialog_user_close_tips_ok).performClick();
        AppRun.waitFor(() -> "live".equals(live.state));
        AppRun.waitFor(() -> liveRoom() != null);
        assertEquals(live.roomId, liveRoom().getArguments().getInt("data"));
    }

    private LiveRoomFragment liveRoom() {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveRoomFragment) {
                return (LiveRoomFragment) f;
            }
        }
        return null;
    }
}
