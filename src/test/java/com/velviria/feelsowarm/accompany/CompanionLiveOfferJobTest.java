package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.accompany.activity.InitiateCompanyActivity;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.listen_component.bean.ChatRoomModel;
import com.velviria.feelsowarm.service.accompany.AccompanyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/**
 * A companion offers time from inside a live room (job 39) and a member takes it: the room's
 * initiate icon opens InitiateCompanyActivity for its result (the live room itself is the live
 * module's; here a page of the main screen stands where the room's page is), the offer is kept by
 * the stand-in within the operator's bounds, and the member's join, paid from their balance,
 * starts the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionLiveOfferJobTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        CompanionSide.freshInstall(run);
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        CompanionSide.cleanUp();
    }

    @Test
    public void theCompanionOffersTimeInTheRoomAndAMemberTakesIt() throws Exception {
        Store.User wan = CompanionSide.companion(run.store, "13900000001", "晚风");
        Store.User member = run.store.createUser("13800000001", "小明", 1);
        run.store.moveCoins(member.id, 300, 0, "recharge", "充值");
        Store.Room live = run.store.openRoom(run.store.createUser("13700000001", "主播", 1).id, true, null, "深夜电台", "");
        run.store.linkMicMinMinutes = 15;
        run.store.linkMicMaxMinutes = 60;
        run.store.linkMicMinPrice = 100;
        run.store.linkMicMaxPrice = 1000;
        run.signIn(wan.phone, null);
        FragmentActivity main = run.open("NL://main/main");
        Fragment roomPage = new Fragment();
        main.getSupportFragmentManager().beginTransaction().add(roomPage, "room").commitNow();

        ServiceRouter.getService2(AccompanyService.class).openInitiateCompanyActivity(roomPage, "live", String.valueOf(live.id), String.valueOf(live.id));
        InitiateCompanyActivity offer = run.next(main);
        assertNotNull("no initiate screen", offer);
        EditText duration = offer.findViewById(R.id.etDuration);
        EditText price = offer.findViewById(R.id.etPrice);
        assertEquals("15-60", duration.getHint().toString());
        assertEquals("100-1000", price.getHint().toString());
        CompanionSide.look(offer, "live-offer");
        duration.setText("30");
        price.setText("200");
        ((EditText) offer.findViewById(R.id.etDescription)).setText("陪你聊到天亮");
        run.tap(offer, R.id.vCreateCompanyChat);

        assertTrue(offer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offer).getResultCode());
        ChatRoomModel chatRoom = (ChatRoomModel) shadowOf(offer).getResultIntent().getSerializableExtra("chatRoom");
        Store.LinkMic kept = run.store.openLinkMic("live", String.valueOf(live.id));
        assertNotNull("no offer kept", kept);
        assertEquals(kept.id, chatRoom.getId());
        assertEquals(30, kept.minutes);
        assertEquals(200, kept.price);

        // a member of the room takes it from their app
        CompanionSide.call(run, member, "POST", "/company/linkmic/join", "id", String.valueOf(kept.id));
        Store.Conversation conversation = run.store.conversation(1);
        assertEquals("starting", conversation.status);
        assertEquals(wan.id, conversation.teacherId);
        assertEquals(100, member.coin);
        assertEquals(null, run.store.openLinkMic("live", String.valueOf(live.id)));
    }
}
