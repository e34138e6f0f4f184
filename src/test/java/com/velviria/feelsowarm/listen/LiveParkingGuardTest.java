package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.mine.activity.WebViewActivity;
import com.velviria.feelsowarm.reward.ui.RewardDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import server.Store;

/**
 * Parking and the guard in a live room, from the start through the stand-in: a
 * ride in another user's vehicle parked in the room, off again when the listener leaves; the
 * listener's guard badge opening the guard pages in the web container; a sealed guard opened from
 * the gift panel, its tip taken away by the server's unseal notice, and a guard upgrade notice on
 * the badge (IM notices).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveParkingGuardTest {

    private ListenerRun run;

    @After
    public void tearDown() throws Exception {
        if (run != null) {
            run.close();
        }
    }

    @Test
    public void theListenerRidesInAVehicleParkedInTheRoomAndGetsOffOnLeaving() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        Store.User nanzhi = run.other("13900000004", "南栀");
        run.store.addVehicle(nanzhi.id, "粉色跑车", "", 3);
        Store.Park park = run.store.park(nanzhi.id, "live", live.id);
        run.signIn("小白", 0);
        run.enter(live);

        // the parking entrance at the room's right edge opens the drawer
        run.main.findViewById(R.id.vLiveRoomParkingLotNode).performClick();
        AppRun.settle();
        DrawerLayout drawer = run.main.findViewById(R.id.vLiveRoomDrawerLayout);
        // the drawer slides in as the screen is drawn
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.RIGHT); i++) {
            run.main.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
            AppRun.settle();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        RecyclerView lot = findRecycler(run.main.findViewById(R.id.vLiveRoomDrawerRight));
        View car = lot.getChildAt(0);
        assertTrue(ListenerRun.holds(car, "南栀"));
        assertTrue(ListenerRun.holds(car, "粉色跑车"));
        car.findViewById(R.id.vParkingLotItemBtn).performClick();
        AppRun.settle();
        assertEquals(Collections.singletonList(run.me.id), run.store.passengers(park));

        ListenerRun.presenter(run.liveRoom()).leaveLiveRoom();
        AppRun.waitFor(() -> run.liveRoom() == null);
        assertTrue(run.store.passengers(park).isEmpty());
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theListenersGuardBadgeOpensTheGuardPageOfTheHostInTheWebContainer() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        Store.Guard guard = run.store.addGuard(run.me.id, run.host.id, "树洞守护", 3);
        guard.sealed = false;
        run.enter(live);

        View badge = run.main.findViewById(R.id.vLiveRoomTopGuardLayout);
        assertTrue(run.main.findViewById(R.id.vLiveRoomGuardOpening).isShown());
        badge.performClick();
        Activity page = run.run.next(run.main);

        assertTrue(page instanceof WebViewActivity);
        String chatroom = run.store.live(live.id).chatroomId;
        assertEquals(HttpApi.getGuardianRoomHomeUrl(run.host.id, guard.id, live.id, chatroom, 6), page.getIntent().getStringExtra("content_"));
        assertTrue(page.getIntent().getStringExtra("content_").startsWith(run.run.server.url() + "/guardian/guardianHome?"));
    }

    @Test
    public void aSealedGuardIsOpenedFromTheGiftPanelAndThePanelCloses() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        run.store.addGuard(run.me.id, run.host.id, "树洞守护", 1);
        LiveRoomFragment room = run.enter(live);
        // the sealed guard's tip bubble under the badge
        assertNotNull(guardTip(room).getParent());
        run.main.findViewById(R.id.vLiveRoomBottomRewardBtn).performClick();
        AppRun.settle();
        Dialog panel = run.sheet(RewardDialog.class).getDialog();
        assertTrue(panel.findViewById(R.id.vRewardGuardView).isShown());

        panel.findViewById(R.id.list_live_unsealing_guard).performClick();
        AppRun.settle();
        Dialog confirm = ListenerRun.dialog();
        assertTrue(confirm instanceof AccompanyCloseTipsDialog);
        confirm.findViewById(R.id.accompany_dialog_user_close_tips_ok).performClick();
        AppRun.settle();

        assertFalse(run.store.guardOf(run.me.id, run.host.id).sealed);
        assertNull(run.sheet(RewardDialog.class));
        // the server's unseal notice (IM) takes the tip away
        assertNull(guardTip(room).getParent());
        assertFalse(ListenerRun.presenter(room).getCurrentLiveModel().getGuard().isSealed());
    }

    @Test
    public void aGuardUpgradeTheServerSendsShowsOnTheBadgeOfItsRoomOnly() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        Store.Guard guard = run.store.addGuard(run.me.id, run.host.id, "树洞守护", 1);
        guard.sealed = false;
        LiveRoomFragment room = run.enter(live);
        View level = run.main.findViewById(R.id.vLiveRoomGuardOpening).findViewById(R.id.tv_level);

        // the guard rose to grade 3 (bought on the guard page); the server tells the user's IM account
        guard.grade = 3;
        guardNotice(live.id + 1, guard.grade);
        assertEquals(1, ListenerRun.presenter(room).getCurrentLiveModel().getGuard().getSelfGrade());
        guardNotice(live.id, guard.grade);
        assertEquals(3, ListenerRun.presenter(room).getCurrentLiveModel().getGuard().getSelfGrade());
        assertEquals(R.drawable.base_ic_sht_dj1, org.robolectric.Shadows.shadowOf(level.getBackground()).getCreatedFromResId());
    }

    private void guardNotice(int liveId, int grade) {
        com.netease.nimlib.sdk.msg.model.CustomNotification notice = new com.netease.nimlib.sdk.msg.model.CustomNotification();
        notice.setFromAccount("20000000");
        notice.setSessionId(String.valueOf(run.me.wfId));
        notice.setContent("{\"systemType\":\"wc_live_guard_upgrade\",\"live_id\":" + liveId + ",\"new_grade\":" + grade + "}");
        com.netease.nimlib.standin.NimBus.hostSendCustomNotification(notice);
        AppRun.settle();
    }

    /** The tip bubble the room's guard badge put up (or would have). */
    private static View guardTip(LiveRoomFragment room) throws ReflectiveOperationException {
        java.lang.reflect.Field panel = LiveRoomFragment.class.getDeclaredField("guardPopupHelper");
        panel.setAccessible(true);
        Object helper = panel.get(room);
        java.lang.reflect.Field tip = helper.getClass().getDeclaredField("tipView");
        tip.setAccessible(true);
        View view = (View) tip.get(helper);
        assertNotNull("no guard tip", view);
        return view;
    }

    @Test
    public void aLotWithMoreThanOnePageListsEveryParkedVehicleOnceScrolledDown() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        Store.User nanzhi = run.other("13900000004", "南栀");
        // twelve vehicles: the stand-in sends ten a page
        for (int i = 1; i <= 12; i++) {
            run.store.addVehicle(nanzhi.id, "跑车" + i, "", 3);
            run.store.park(nanzhi.id, "live", live.id);
        }
        run.signIn("小白", 0);
        run.enter(live);

        run.main.findViewById(R.id.vLiveRoomParkingLotNode).performClick();
        AppRun.settle();
        RecyclerView lot = findRecycler(run.main.findViewById(R.id.vLiveRoomDrawerRight));
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> cars = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) lot.getAdapter();
        // the drawer slides in as the screen is drawn; scrolled down, the list asks for more
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 100 && cars.getData().size() < 12; i++) {
            lot.scrollToPosition(cars.getItemCount() - 1);
            run.main.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
            AppRun.settle();
        }
        assertEquals(12, cars.getData().size());
    }
}
