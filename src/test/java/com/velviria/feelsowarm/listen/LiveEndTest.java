package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.bean.BaseMessageModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.listen.close.CloseLiveFragment;
import com.velviria.feelsowarm.listen.close.CloseLiveNormalFragment;
import com.velviria.feelsowarm.listen.closelive.CloseLiveDialog;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import server.Store;

/**
 * Ending a live, from the start through the stand-ins: the host closes the room, the
 * live ends for everyone (the end message to the listeners' signalling) and the host's summary
 * shows what the live brought; a listener in a live its host ends gets the "live ended" page with
 * the lives still on air.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveEndTest {

    private ListenerRun run;
    private OtherApp other;

    @After
    public void tearDown() throws Exception {
        HostSide.close(run, other);
    }

    /** The fragment of that type showing in an activity the run started, or null. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        AppRun.settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void theHostEndsTheLiveForEveryoneAndSeesWhatItBrought() throws Exception {
        run = ListenerRun.start();
        HostSide.giveAvatar(run);
        Store.User fan = run.other("13900000011", "南栀");
        run.signInAsHost();
        Store.Room live = run.openLive("深夜电台");
        run.enter(live);
        Store.Live detail = run.store.live(live.id);
        // a listener's app in the room and the public channel; two gifts in this live, one elsewhere
        other = new OtherApp(run.run.app, fan).join("wc_publish");
        Store.Gift rose = run.store.addGift("玫瑰", 20, 1);
        Store.Gift car = run.store.addGift("跑车", 500, 1);
        fan.coin = 1000;
        run.store.reward(fan.id, Collections.singletonList(run.host.id), rose, 1, false, "4", "6", String.valueOf(live.id), detail.chatroomId);
        run.store.reward(fan.id, Collections.singletonList(run.host.id), car, 1, false, "4", "6", String.valueOf(live.id), detail.chatroomId);
        run.store.reward(fan.id, Collections.singletonList(run.host.id), rose, 2, false, "4", "6", "99", null);

        run.main.findViewById(R.id.vLiveRoomTopClose).performClick();
        AppRun.settle();
        Dialog confirm = ListenerRun.dialog();
        assertTrue(confirm instanceof CloseLiveDialog);
        confirm.findViewById(R.id.listen_close_tip_confirm).performClick();
        AppRun.settle();

        assertEquals("end", detail.state);
        assertNull(run.store.liveOf(run.host.id));
        assertEquals(0, run.store.onlineCount(live));
        assertTrue(detail.saved);
        BaseMessageModel end = GsonHolder.fromJson(other.heard.get(other.heard.size() - 1), BaseMessageModel.class);
        assertEquals(2, end.getType());
        assertEquals(detail.channelName, end.getRoomId());
        // the host's summary page
        assertNull(run.liveRoom());
        FragmentActivity summary = run.run.next(run.main);
        assertNotNull(shown(summary, CloseLiveFragment.class));
        assertEquals("深夜电台", AppRun.text(summary, R.id.listen_close_theme));
        assertEquals("520", AppRun.text(summary, R.id.listen_close_ncoin));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.listen_close_ncoin).getVisibility());
        assertTrue(AppRun.text(summary, R.id.listen_close_time).matches("\\d\\d:\\d\\d:\\d\\d|.*\\d.*"));
    }

    @Test
    public void aListenerOfALiveItsHostEndsGetsTheEndPageWithTheLivesStillOnAir() throws Exception {
        run = ListenerRun.start();
        Store.User nanzhi = run.other("13900000012", "南栀");
        Store.Room live = run.openLive("深夜电台");
        Store.Room still = run.store.openRoom(nanzhi.id, true, null, "南栀的晚安曲", "");
        run.signIn("小白", 0);
        run.enter(live);
        Store.Live detail = run.store.live(live.id);

        // the host ends the live on the host's phone: the stand-in ends it, the app tells every room
        run.store.endLive(detail, 3);
        other = new OtherApp(run.run.app, run.host).join("wc_publish");
        other.sayIn("wc_publish", detail.channelName, 2, 1, "");

        assertNull(run.liveRoom());
        FragmentActivity page = run.run.next(run.main);
        CloseLiveNormalFragment ended = shown(page, CloseLiveNormalFragment.class);
        assertNotNull(ended);
        assertEquals("阿树", AppRun.text(page, R.id.listen_close_normal_master));
        RecyclerView recommended = page.findViewById(R.id.listen_close_normal_live_recommend);
        assertEquals(1, recommended.getAdapter().getItemCount());
        assertTrue(ListenerRun.holds(recommended, "南栀的晚安曲"));

        // follow the host from the page; the button then offers a letter
        page.findViewById(R.id.listen_close_normal_attention).performClick();
        AppRun.settle();
        assertTrue(run.store.isFollowing(run.me.id, run.host.id));
        assertEquals("发私信", AppRun.text(page, R.id.listen_close_normal_attention));
        // the recommended live opens from the page
        recommended.getChildAt(0).performClick();
        AppRun.settle();
        LiveRoomFragment next = run.liveRoom();
        assertNotNull(next);
        AppRun.waitFor(() -> ListenerRun.presenter(next).isLoaded());
        assertEquals(still.id, ListenerRun.presenter(next).getCurrentLiveModel().getId());
    }
}
