package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.service.AudioService;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.listen_component.dialog.MicWaitDialog;
import com.velviria.feelsowarm.listen_component.dialog.paimai_manager.CompositeManagePaiMaiDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Store;

/**
 * Mics of a live room, from the start through the stand-ins: the listener asks for a mic
 * in the queue sheet, the host (another app on the signalling stand-in) takes them from the queue
 * onto a seat; the host's invitation answered in the wait dialog; a seat the listener leaves; the
 * host closing the listener's mic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveMicTest {

    private ListenerRun run;
    private OtherApp hostApp;

    @After
    public void tearDown() throws Exception {
        if (hostApp != null) {
            hostApp.logout();
        }
        if (run != null) {
            run.close();
        }
    }

    private Dialog openQueue() {
        run.main.findViewById(R.id.vLiveRoomBottomCompositePaiMai).performClick();
        AppRun.settle();
        DialogFragment sheet = run.sheet(CompositeManagePaiMaiDialog.class);
        assertNotNull(sheet);
        return sheet.getDialog();
    }

    @Test
    public void theListenerAsksForAMicAndTheHostTakesThemFromTheQueueOntoASeat() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        LiveRoomFragment room = run.enter(live);
        Store.Live detail = run.store.live(live.id);

        Dialog queue = openQueue();
        assertEquals("申请排麦", ListenerRun.text(queue, R.id.friends_dialog_row_wheat_req));
        queue.findViewById(R.id.friends_dialog_row_wheat_req).performClick();
        AppRun.settle();

        assertEquals(java.util.Collections.singletonList(run.me.id), run.store.queue(detail));
        assertEquals("取消排麦", ListenerRun.text(queue, R.id.friends_dialog_row_wheat_req));
        assertTrue(ListenerRun.holds(queue.getWindow().getDecorView(), "小白"));
        assertTrue(ListenerRun.presenter(room).getMicManager().isIdle());
        queue.dismiss();

        // the host taps the listener's entry in the queue: a peer message "true" (type 3)
        hostApp = new OtherApp(run.run.app, run.host);
        hostApp.tell(run.me.wfId, 3, 1, detail.channelName, "true");
        AppRun.settle();

        assertTrue(run.store.queue(detail).isEmpty());
        assertEquals(run.me.id, run.store.seats(detail).get(0).userId);
        assertTrue(run.store.seats(detail).get(0).open);
        assertTrue(ListenerRun.presenter(room).getMicManager().isOpenMic());
        assertTrue(ListenerRun.holds(run.main.findViewById(R.id.vLiveRoomUpMicListView), "小白"));
    }

    @Test
    public void theHostsInvitationOpensTheWaitDialogWhoseAcceptSeatsTheListener() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        LiveRoomFragment room = run.enter(live);
        Store.Live detail = run.store.live(live.id);

        hostApp = new OtherApp(run.run.app, run.host);
        hostApp.tell(run.me.wfId, 3, 1, detail.channelName, "false");
        AppRun.settle();
        Dialog wait = ListenerRun.dialog();
        assertTrue(wait instanceof MicWaitDialog);
        assertTrue(ListenerRun.holds(wait.getWindow().getDecorView(), "阿树邀请你上麦啦"));

        wait.findViewById(R.id.listen_mic_wait_up).performClick();
        AppRun.settle();

        assertEquals(run.me.id, run.store.seats(detail).get(0).userId);
        assertTrue(ListenerRun.presenter(room).getMicManager().isOpenMic());
    }

    /** Enters and takes a seat as the host's invitation gives it (the host's app kept in hostApp). */
    private LiveRoomFragment seated(Store.Room live) throws Exception {
        run.signIn("小白", 0);
        LiveRoomFragment room = run.enter(live);
        hostApp = new OtherApp(run.run.app, run.host);
        hostApp.tell(run.me.wfId, 3, 1, run.store.live(live.id).channelName, "true");
        AppRun.settle();
        assertTrue(ListenerRun.presenter(room).getMicManager().isOpenMic());
        return room;
    }

    @Test
    public void onASeatTheListenerClosesTheirMicThenLeavesTheSeat() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        LiveRoomFragment room = seated(live);
        Store.Live detail = run.store.live(live.id);

        Dialog sheet = openQueue();
        assertEquals("点击闭麦", ListenerRun.text(sheet, R.id.tv_mic_control));
        sheet.findViewById(R.id.iv_mic_control).performClick();
        AppRun.settle();
        assertFalse(run.store.seats(detail).get(0).open);
        assertFalse(run.store.seats(detail).get(0).closedByHost);
        assertTrue(ListenerRun.presenter(room).getMicManager().isMuted());

        sheet = openQueue();
        assertEquals("下麦离席", ListenerRun.text(sheet, R.id.tv_leave));
        sheet.findViewById(R.id.tv_leave).performClick();
        AppRun.settle();
        assertTrue(run.store.seats(detail).isEmpty());
        assertTrue(ListenerRun.presenter(room).getMicManager().isQueued());
        assertFalse(ListenerRun.holds(run.main.findViewById(R.id.vLiveRoomUpMicListView), "小白"));
    }

    @Test
    public void aMicTheHostClosedStaysClosedToTheListener() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        LiveRoomFragment room = seated(live);
        Store.Live detail = run.store.live(live.id);

        // the host closes the seat (the app's PATCH as the host) and tells the listener (type 8)
        run.store.seat(detail, run.me.id).open = false;
        run.store.seat(detail, run.me.id).closedByHost = true;
        hostApp.tell(run.me.wfId, 8, 1, detail.channelName, "");
        AppRun.settle();
        Dialog tip = ListenerRun.dialog();
        assertEquals("你已经被主播闭麦", ListenerRun.text(tip, R.id.base_tip_content));
        tip.findViewById(R.id.base_tip_confirm).performClick();
        assertTrue(ListenerRun.presenter(room).getMicManager().isMuted());

        Dialog sheet = openQueue();
        assertEquals("点击开麦", ListenerRun.text(sheet, R.id.tv_mic_control));
        sheet.findViewById(R.id.iv_mic_control).performClick();
        AppRun.settle();
        assertFalse(run.store.seat(detail, run.me.id).open);
        assertTrue(ListenerRun.presenter(room).getMicManager().isMuted());
    }

    @Test
    public void aRoomLinkedWithAnotherShowsBothHostsWhereTheSeatsWere() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        Store.Room other = run.store.openRoom(run.other("13900000004", "南栀").id, true, null, "午后小憩", "");
        Store.StrideMic mic = run.store.addStrideMic(live.id, other.id);
        run.store.setStrideMicStatus(mic, "ing");
        run.signIn("小白", 0);

        run.enter(live);

        android.view.View pk = run.main.findViewById(R.id.vLiveRoomPkContainer);
        assertTrue(pk.isShown());
        assertTrue(ListenerRun.holds(pk, "阿树"));
        assertTrue(ListenerRun.holds(pk, "南栀"));
        assertFalse(run.main.findViewById(R.id.vLiveRoomUpMicListView).isShown());
    }

    @Test
    public void anOpenMicIsClosedWhenTheRoomLosesTheSound() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        seated(live);
        // what AudioService posts when a call takes the audio focus
        AudioService.FocusStatus lost = new AudioService.FocusStatus();
        lost.setStatus(2);
        EventBusUtils.post(lost);
        AppRun.settle();
        assertFalse(run.store.seat(run.store.live(live.id), run.me.id).open);
    }
}
