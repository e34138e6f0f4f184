package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.listen.dialog.UnexpectedExitDialog;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Store;

/**
 * Coming back to a live the host left on air, from the start: after the login the
 * start-up chain asks for the host's open live (no companion session open) and the
 * unexpected-exit dialog takes the host back into it; an ended or only scheduled live is not
 * offered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveRecoverTest {

    private ListenerRun run;

    @After
    public void tearDown() throws Exception {
        HostSide.clear();
        if (run != null) {
            run.close();
        }
    }

    @Test
    public void theHostIsOfferedTheLiveLeftOnAirAndGoesBackIntoItAsItsHost() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        // the privacy policy was agreed at an earlier start
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);

        run.signInAsHost();
        Dialog offer = ListenerRun.dialog();
        assertTrue(offer instanceof UnexpectedExitDialog);
        assertTrue(ListenerRun.holds(offer.getWindow().getDecorView(), "你上次的直播意外退出了"));
        offer.findViewById(R.id.listen_exit_back).performClick();
        AppRun.settle();

        LiveRoomFragment room = run.liveRoom();
        assertNotNull(room);
        AppRun.waitFor(() -> ListenerRun.presenter(room).isLoaded());
        assertFalse(offer.isShowing());
        assertTrue(ListenerRun.presenter(room).isHost());
        assertEquals(live.id, ListenerRun.presenter(room).getCurrentLiveModel().getId());
        assertEquals("live", run.store.live(live.id).state);
    }

    @Test
    public void anEndedOrOnlyScheduledLiveIsNotOffered() throws Exception {
        run = ListenerRun.start();
        run.store.endLive(run.store.live(run.openLive("深夜电台").id), 0);
        run.store.addLive(run.host.id, "周末夜话", "", "周六见", System.currentTimeMillis() / 1000 + 3600,
                java.util.Collections.singletonList("情感"), false, 0);
        SpUtils.putBoolean("PRIVACY_POLICY_DIALOG_SHOW_KEY", false);

        run.signInAsHost();

        assertFalse(ListenerRun.dialog() instanceof UnexpectedExitDialog);
        assertEquals(null, run.liveRoom());
    }
}
