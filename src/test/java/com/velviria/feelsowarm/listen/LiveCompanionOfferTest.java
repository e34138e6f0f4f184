package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.accompany.CompanionSide;
import com.velviria.feelsowarm.accompany.fragment.CompanionInfoDialogFragment;
import com.velviria.feelsowarm.accompany.ui.LiveRoomActivity;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.live.LiveService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * Asking for a companion from inside a live room, from the start: a companion listening
 * in a live finds the room's initiate icon (the operator's word for it), offers time within the
 * operator's bounds, and the room shows the offer waiting; a member's join, paid from the member's
 * balance, takes the companion from the room into the companion room. A member who finds an offer
 * waiting joins it from the room's dialing icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveCompanionOfferTest {

    private ListenerRun run;

    @After
    public void tearDown() throws Exception {
        if (run != null) {
            run.close();
        }
        CompanionSide.cleanUp();
        // the voice channel the companion room's session keeps after its screen is gone
        ServiceRouter.getService(LiveService.class).leaveAndReleaseAgoraChannel().subscribe(done -> { }, error -> { });
    }

    /** A live, the operator's word for the initiate icon and bounds of an offer. */
    private Store.Room seed() {
        run.store.config().addProperty("link_mic_word", "陪聊连线");
        run.store.linkMicMinMinutes = 15;
        run.store.linkMicMaxMinutes = 60;
        run.store.linkMicMinPrice = 100;
        run.store.linkMicMaxPrice = 1000;
        return run.openLive("深夜电台");
    }

    @Test
    public void aCompanionOffersTimeFromTheRoomsIconAndAMembersJoinTakesThemIntoTheCompanionRoom() throws Exception {
        run = ListenerRun.start();
        Store.Room live = seed();
        CompanionSide.companion(run.store, "13800138000", "晚风");
        Store.User member = run.other("13800000001", "小明");
        run.store.moveCoins(member.id, 300, 0, "recharge", "充值");
        run.signIn("晚风", 0);
        run.enter(live);

        View icon = run.main.findViewById(R.id.vLiveRoomInitiateCompanyContainer);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals("陪聊连线", AppRun.text(run.main, R.id.vLiveRoomInitiateCompanyText));
        Activity offer = run.run.tap(run.main, icon);
        assertEquals("15-60", ((EditText) offer.findViewById(R.id.etDuration)).getHint().toString());
        assertEquals("100-1000", ((EditText) offer.findViewById(R.id.etPrice)).getHint().toString());
        ((EditText) offer.findViewById(R.id.etDuration)).setText("30");
        ((EditText) offer.findViewById(R.id.etPrice)).setText("200");
        ((EditText) offer.findViewById(R.id.etDescription)).setText("陪你聊到天亮");
        run.run.tap(offer, R.id.vCreateCompanyChat);
        assertTrue(offer.isFinishing());
        // the room gets the page's result, as Android hands it back
        shadowOf(run.main).receiveResult(offer.getIntent(), shadowOf(offer).getResultCode(), shadowOf(offer).getResultIntent());
        AppRun.settle();

        Store.LinkMic kept = run.store.openLinkMic("live", String.valueOf(live.id));
        assertEquals(30, kept.minutes);
        assertEquals(200, kept.price);
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.VISIBLE, run.main.findViewById(R.id.vLiveRoomInitiateCompanyInfo).getVisibility());
        assertTrue(ListenerRun.holds(run.liveRoom().getView(), "发起了陪聊，快来接通吧"));

        // a member of the room takes it from their app; the stand-in tells the companion's
        CompanionSide.call(run.run, member, "POST", "/company/linkmic/join", "id", String.valueOf(kept.id));
        Activity companionRoom = run.run.next(run.main);

        assertTrue(companionRoom instanceof LiveRoomActivity);
        assertNull(run.liveRoom());
        assertEquals(100, member.coin);
        assertEquals("starting", run.store.conversation(1).status);
        assertEquals(run.me.id, run.store.conversation(1).teacherId);
    }

    @Test
    public void aMemberJoinsTheOfferWaitingInTheRoomFromItsDialingIcon() throws Exception {
        run = ListenerRun.start();
        Store.Room live = seed();
        Store.User wan = CompanionSide.companion(run.store, "13900000001", "晚风");
        run.store.teacherProfile(wan.id).pictures.add(run.run.server.url() + "/files/" + run.store.saveUpload("wan.png", "image/png", new byte[]{1, 2, 3}));
        run.store.addLinkMic(wan.id, "live", String.valueOf(live.id), 30, 200, "陪你聊到天亮");
        run.signIn("小明", 300);
        run.enter(live);

        run.main.findViewById(R.id.vLiveRoomInitiateCompanyInfo).performClick();
        AppRun.settle();
        DialogFragment popup = run.sheet(CompanionInfoDialogFragment.class);
        assertNotNull("no offer shown", popup);
        AppRun.waitFor(() -> !ListenerRun.text(popup.getDialog(), R.id.tvPrice).isEmpty());
        assertEquals("200N币", ListenerRun.text(popup.getDialog(), R.id.tvPrice));
        assertEquals("加入陪聊", ListenerRun.text(popup.getDialog(), R.id.vJoinChatting));
        popup.getDialog().findViewById(R.id.vJoinChatting).performClick();
        AppRun.settle();
        Activity companionRoom = run.run.next(run.main);

        assertTrue(ShadowToast.showedToast("陪聊连线成功"));
        assertTrue(companionRoom instanceof LiveRoomActivity);
        assertNull(run.liveRoom());
        assertEquals(100, run.me.coin);
        assertEquals(wan.id, run.store.conversation(1).teacherId);
        assertNull(run.store.openLinkMic("live", String.valueOf(live.id)));
    }
}
