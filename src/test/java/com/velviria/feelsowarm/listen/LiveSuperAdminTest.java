package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.bean.BaseMessageModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.listen.closelive.CloseLiveDialog;
import com.velviria.feelsowarm.listen.closelive.SuperCloseLiveDialog;
import com.velviria.feelsowarm.listen.dialog.SuperManagerDialog;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Store;

/**
 * A super admin, from the start through the stand-ins: the admin flag the login brings
 * shows the super button in any room, whose sheet closes the room for everyone; a host whose room
 * a super admin closed is told so and leaves it. Users without the flag see no button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveSuperAdminTest {

    private ListenerRun run;
    private OtherApp other;

    @After
    public void tearDown() throws Exception {
        HostSide.close(run, other);
    }

    @Test
    public void aSuperAdminClosesAnotherHostsLiveForEveryone() throws Exception {
        run = ListenerRun.start();
        run.store.createUser("13800138000", "巡查员", 1).admin = true;
        Store.Room live = run.openLive("深夜电台");
        run.signIn("巡查员", 0);
        run.enter(live);
        Store.Live detail = run.store.live(live.id);
        // the host's app hears the public channel
        other = new OtherApp(run.run.app, run.host).join("wc_publish");

        View superButton = run.main.findViewById(R.id.vLiveRoomBottomSuperBtn);
        assertEquals(View.VISIBLE, superButton.getVisibility());
        superButton.performClick();
        AppRun.settle();
        SuperManagerDialog sheet = run.sheet(SuperManagerDialog.class);
        assertNotNull(sheet);
        sheet.getDialog().findViewById(R.id.listen_super_manager_dialog_close_live).performClick();
        AppRun.settle();
        Dialog confirm = ListenerRun.dialog();
        assertTrue(confirm instanceof CloseLiveDialog);
        confirm.findViewById(R.id.listen_close_tip_confirm).performClick();
        AppRun.settle();

        assertEquals("end", detail.state);
        assertNull(run.store.liveOf(run.host.id));
        assertNull(run.liveRoom());
        BaseMessageModel closed = GsonHolder.fromJson(other.heard.get(other.heard.size() - 1), BaseMessageModel.class);
        assertEquals(22, closed.getType());
        assertEquals(detail.channelName, closed.getRoomId());
    }

    @Test
    public void aHostWhoseLiveASuperAdminClosedIsToldAndLeavesIt() throws Exception {
        run = ListenerRun.start();
        Store.User admin = run.other("13900000013", "巡查员");
        admin.admin = true;
        run.signInAsHost();
        Store.Room live = run.openLive("深夜电台");
        LiveRoomFragment room = run.enter(live);
        assertEquals(View.GONE, run.main.findViewById(R.id.vLiveRoomBottomSuperBtn).getVisibility());
        Store.Live detail = run.store.live(live.id);

        // the admin closes it on the admin's phone: the stand-in ends it, the admin's app tells every room
        run.store.endLive(detail, 1);
        other = new OtherApp(run.run.app, admin).join("wc_publish");
        other.sayIn("wc_publish", detail.channelName, 22, 2, "");

        Dialog told = ListenerRun.dialog();
        assertTrue(told instanceof SuperCloseLiveDialog);
        assertTrue(ListenerRun.holds(told.getWindow().getDecorView(), "该直播间已被超管关闭"));
        told.findViewById(R.id.listen_super_sure).performClick();
        AppRun.settle();
        assertNull(run.liveRoom());
        assertTrue(ListenerRun.presenter(room).isLeaving());
        assertEquals("end", detail.state);
    }
}
