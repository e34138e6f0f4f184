package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.reward.ui.RewardDialog;
import com.velviria.feelsowarm.user.dialog.NewUserAwardDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;

import server.Store;

/**
 * The new-user award where a live room offers it, from the start: a user in the first
 * week enters a live (房间 › a live card), the room offers the operator's award, 立即领取 pays it
 * into the balance (the room's chat tells it) and opens the gift panel; a later room offers nothing, nor does a room to a
 * user past the first week, nor one when the operator set no award.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveNewUserAwardTest {

    private ListenerRun run;

    @After
    public void tearDown() throws Exception {
        // the gift list's cache and the panel's last tab (the panel opens after the claim)
        SpUtils.getPreferences("nl_live").edit().clear().commit();
        SpUtils.remove("rewardTabIndex");
        if (run != null) {
            run.close();
        }
    }

    private DialogFragment award() {
        return run.sheet(NewUserAwardDialog.class);
    }

    @Test
    public void aNewUserEnteringALiveClaimsTheAwardAndTheGiftPanelShowsTheCoins() throws Exception {
        run = ListenerRun.start();
        run.store.newUserAwardCoins = 88;
        Store.Room live = run.openLive("深夜电台");
        Store.Room other = run.store.openRoom(run.other("13900000004", "南栀").id, true, null, "午后小憩", "");
        run.signIn("小白", 0);

        LiveRoomFragment room = run.enter(live);
        DialogFragment award = award();
        assertNotNull("no award offered", award);
        assertEquals("88N币", ListenerRun.text(award.getDialog(), R.id.listen_new_user_award_num));
        award.getDialog().findViewById(R.id.listen_new_user_award_get).performClick();
        AppRun.settle();

        assertTrue(ShadowToast.showedToast("领取成功"));
        assertNull(award());
        assertEquals(88, run.me.coin);
        assertEquals("award", run.store.coinRecords(run.me.id).get(0).kind);
        assertTrue(ListenerRun.holds(room.getView(), "小白领取了新人大礼包88N币"));
        Dialog panel = run.sheet(RewardDialog.class).getDialog();
        assertEquals("88 N币", ListenerRun.text(panel, R.id.vRewardCoin));

        // the next room offers nothing
        run.sheet(RewardDialog.class).dismiss();
        ListenerRun.presenter(run.liveRoom()).leaveLiveRoom();
        AppRun.waitFor(() -> run.liveRoom() == null);
        run.enter(other);
        assertNull(award());
        assertEquals(88, run.me.coin);
    }

    @Test
    public void aClaimWithoutTheNetworkKeepsTheOfferOpen() throws Exception {
        run = ListenerRun.start();
        run.store.newUserAwardCoins = 88;
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        LiveRoomFragment room = run.enter(live);
        DialogFragment award = award();
        assertNotNull("no award offered", award);

        run.run.server.stop(); // the network is gone: the claim fails
        award.getDialog().findViewById(R.id.listen_new_user_award_get).performClick();
        AppRun.settle();

        assertFalse(ShadowToast.showedToast("领取成功"));
        assertNotNull("the offer closed", award());
        assertFalse(ListenerRun.holds(room.getView(), "领取了新人大礼包"));
    }

    @Test
    public void aNewUserWithNoAwardIsOfferedNothing() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);

        run.enter(live);

        assertNull(award());
        assertNull(AppRun.lastToast());
    }

    @Test
    public void aUserPastTheFirstWeekIsOfferedNothing() throws Exception {
        run = ListenerRun.start();
        run.store.newUserAwardCoins = 88;
        Store.Room live = run.openLive("深夜电台");
        run.store.createUser("13800138000", "小白", 1).registeredAt = LocalDateTime.now().minusDays(8);
        run.signIn("小白", 0);

        run.enter(live);

        assertNull(award());
        assertEquals(0, run.me.coin);
    }
}
