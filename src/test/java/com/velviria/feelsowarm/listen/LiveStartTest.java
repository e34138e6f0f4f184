package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.view.WheelView;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.database.entity.live.LiveNotice;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.mine.activity.LiveBroadcastNoticeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

import server.Store;

/**
 * Starting a live or scheduling one, from the start as a talent does: 房间 › the
 * start-live button (or Me › the release button › 直播) › the start page (title, welcome notice, channel from the operator's list,
 * a pay room's price) › 开始直播 opens the room on air, or 发布直播预告 › a time publishes the
 * notice; who sees the button and who may start, and the page's checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the time picker's wheels measure their rows by the font
public class LiveStartTest {

    private ListenerRun run;

    @After
    public void tearDown() throws Exception {
        HostSide.clear();
        if (run != null) {
            run.close();
        }
    }

    private ListenerRun hostWithChannels() throws Exception {
        run = ListenerRun.start();
        HostSide.giveAvatar(run);
        run.store.addLiveChannel("情感");
        run.store.addLiveChannel("音乐");
        return run;
    }

    @Test
    public void aTalentStartsALiveThatGoesOnAirWithTheTitleNoticeAndChannelGiven() throws Exception {
        hostWithChannels().signInAsHost();

        LiveRoomFragment room = HostSide.startLive(run, "深夜电台·第二夜", "欢迎来听\n今晚聊聊失眠", "音乐");

        Store.Room added = run.store.liveOf(run.host.id);
        assertNotNull(added);
        Store.Live live = run.store.live(added.id);
        assertEquals("live", live.state);
        assertEquals("深夜电台·第二夜", added.theme);
        assertEquals("欢迎来听\n今晚聊聊失眠", live.announcement);
        assertEquals(Collections.singletonList("音乐"), live.tags);
        assertEquals(run.host.avatar, added.imageUrl);
        assertEquals("default", added.channel);
        // the host is in the room as its host, on the mic; the notice greets the room
        assertTrue(ListenerRun.presenter(room).isHost());
        assertTrue(ListenerRun.presenter(room).getMicManager().isOpenMic());
        assertEquals("阿树", AppRun.text(run.main, R.id.vLiveRoomTopUserName));
        assertTrue(ListenerRun.holds(room.getView(), "今晚聊聊失眠"));
        // the welcome notice is kept for the next live
        List<LiveNotice> kept = DaoProvider.getInstance().getLiveNoticeDao(run.run.app).queryLiveNotice();
        assertEquals(1, kept.size());
        assertEquals("欢迎来听\n今晚聊聊失眠", kept.get(0).getNotice());
        // listeners see it on the 房间 tab
        assertTrue(run.store.rooms().contains(added));
    }

    @Test
    public void aScheduledPayLiveIsPublishedForThePickedTimeAndItsNoticePageOpens() throws Exception {
        hostWithChannels().signInAsHost();
        FragmentActivity page = HostSide.openStartPage(run);
        HostSide.fillIn(page, "周末夜话", "周六晚上见", "情感");
        page.findViewById(R.id.listen_cl_is_paid).performClick();
        ((EditText) page.findViewById(R.id.listen_et_coin)).setText("30");

        page.findViewById(R.id.listen_start_trail_notice).performClick();
        AppRun.settle();
        PopupWindow picker = shadowOf(run.run.app).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ((WheelView) picker.getContentView().findViewById(R.id.listen_datepick_day)).setSelectedIndex(1);
        ((WheelView) picker.getContentView().findViewById(R.id.listen_datepick_hour)).setSelectedIndex(20);
        ((WheelView) picker.getContentView().findViewById(R.id.listen_datepick_minute)).setSelectedIndex(30);
        picker.getContentView().findViewById(R.id.listen_datepick_confirm).performClick();
        AppRun.settle();

        assertEquals("发布预告成功", AppRun.lastToast());
        Store.Room added = run.store.room(1);
        Store.Live live = run.store.live(added.id);
        assertEquals("foreshow", live.state);
        long tomorrowAt2030 = LocalDate.now().plusDays(1).atTime(20, 30).atZone(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(tomorrowAt2030, live.liveAt);
        assertEquals("pay", added.channel);
        assertEquals(30, live.payCoins);
        // not on air: no one finds it on the 房间 tab, and it is no live to come back to
        assertNull(run.store.liveOf(run.host.id));
        // the notice page of the new live, the host's own (its start and cancel buttons)
        Activity notice = run.run.next(page);
        assertTrue(notice instanceof LiveBroadcastNoticeActivity);
        AppRun.settle();
        assertEquals("周末夜话", AppRun.text(notice, R.id.mine_activity_live_broadcast_notice_theme));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.mine_activity_live_broadcast_notice_start).getVisibility());
        AppRun.shot(notice.getWindow().getDecorView(), true, "live_notice_page");
    }

    @Test
    public void onlyATalentSeesTheStartButton() throws Exception {
        run = ListenerRun.start();
        run.signIn("小白", 0);
        run.roomsTab();
        assertEquals(View.GONE, run.main.findViewById(R.id.listen_release_live).getVisibility());
    }

    @Test
    public void theStartPageChecksItsFieldsAndANewLiveEndsTheOneTheHostLeftOnAir() throws Exception {
        hostWithChannels().signInAsHost();
        // a live of the host's left on air (the app was closed in it)
        Store.Room left = run.openLive("早安电台");
        FragmentActivity page = HostSide.openStartPageFromMe(run);
        ((EditText) page.findViewById(R.id.listen_start_theme)).setText("深夜电台");
        ((EditText) page.findViewById(R.id.listen_start_notice)).setText("欢迎");
        page.findViewById(R.id.listen_start_trail_notice).performClick();
        AppRun.settle();
        assertEquals("请选择频道", AppRun.lastToast());

        HostSide.fillIn(page, "深夜电台", "欢迎", "情感");
        page.findViewById(R.id.listen_cl_is_paid).performClick();
        page.findViewById(R.id.listen_start_live).performClick();
        AppRun.settle();
        assertEquals("请输入所需的N币", AppRun.lastToast());
        assertFalse(page.isFinishing());
        assertEquals(1, run.store.rooms().size());

        page.findViewById(R.id.listen_cl_is_paid).performClick();
        page.findViewById(R.id.listen_start_live).performClick();
        AppRun.settle();
        LiveRoomFragment room = run.liveRoom();
        AppRun.waitFor(() -> ListenerRun.presenter(room).isLoaded());
        assertEquals("end", run.store.live(left.id).state);
        assertEquals("深夜电台", run.store.liveOf(run.host.id).theme);
    }

    @Test
    public void aCoverPickTheHostBackedOutOfStaysClosedWhenTheMicIsAllowedToGoLive() throws Exception {
        hostWithChannels().signInAsHost();
        FragmentActivity page = HostSide.openStartPage(run);
        HostSide.fillIn(page, "深夜电台", "欢迎", "情感");
        shadowOf(run.run.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // the cover's pencil asks for storage, and the host backs out of the system dialog (no answer)
        page.findViewById(R.id.listen_start_edit).performClick();
        AppRun.settle();
        shadowOf(page).receiveResult(shadowOf(run.run.app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // 开始直播 asks for the microphone, and the host allows it
        page.findViewById(R.id.listen_start_live).performClick();
        AppRun.settle();
        Intent ask = shadowOf(run.run.app).getNextStartedActivity();
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(run.run.app).grantPermissions(asked);
        shadowOf(page).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length])); // each PERMISSION_GRANTED (0)
        AppRun.settle();

        assertNotNull(run.liveRoom());
        for (Intent started = shadowOf(page).getNextStartedActivity(); started != null; started = shadowOf(page).getNextStartedActivity()) {
            assertFalse("the picture picker opened", BoxingActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
