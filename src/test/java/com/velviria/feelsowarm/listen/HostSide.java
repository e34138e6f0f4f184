package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.listen.start.SelectLiveChannelDialog;

/**
 * The host's side of a run (ListenerRun signed in as its host, a talent): the start-live page
 * opened from the 房间 tab and filled in as a host fills it, and the host's own live entered from
 * its card. clear() drops the welcome notice the start page keeps in the app's database.
 */
final class HostSide {

    private HostSide() {
    }

    /** The host's avatar, a picture on the stand-in (the cover when none is uploaded). */
    static void giveAvatar(ListenerRun run) {
        run.host.avatar = run.run.server.url() + "/files/" + run.store.saveUpload("avatar.png", "image/png", new byte[]{1, 2, 3});
    }

    /** Taps the start-live button of the 房间 tab; the start page it opens. */
    static FragmentActivity openStartPage(ListenerRun run) {
        run.roomsTab();
        View release = run.main.findViewById(R.id.listen_release_live);
        assertEquals(View.VISIBLE, release.getVisibility());
        FragmentActivity page = run.run.tap(run.main, release);
        assertNotNull("the start page did not open", page);
        return page;
    }

    /** Types the title and welcome notice and picks the channel in the channel sheet. */
    static void fillIn(FragmentActivity page, String theme, String notice, String channel) {
        ((EditText) page.findViewById(R.id.listen_start_theme)).setText(theme);
        ((EditText) page.findViewById(R.id.listen_start_notice)).setText(notice);
        page.findViewById(R.id.listen_start_select_channel).performClick();
        AppRun.settle();
        SelectLiveChannelDialog sheet = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            sheet = f instanceof SelectLiveChannelDialog ? (SelectLiveChannelDialog) f : sheet;
        }
        assertNotNull("no channel sheet", sheet);
        RecyclerView rows = sheet.getDialog().findViewById(R.id.base_list_rv);
        View row = ListenerRun.withText(rows, channel);
        assertNotNull("no channel " + channel, row);
        ((View) row.getParent()).performClick();
        sheet.getDialog().findViewById(R.id.listen_new_live_select_channel_confirm).performClick();
        AppRun.settle();
    }

    /** Starts a live from the start page as the host does; the room it opens, loaded. */
    static LiveRoomFragment startLive(ListenerRun run, String theme, String notice, String channel) {
        FragmentActivity page = openStartPage(run);
        fillIn(page, theme, notice, channel);
        page.findViewById(R.id.listen_start_live).performClick();
        AppRun.settle();
        LiveRoomFragment room = run.liveRoom();
        assertNotNull("no live room opened", room);
        AppRun.waitFor(() -> ListenerRun.presenter(room).isLoaded());
        AppRun.settle();
        return room;
    }

    /** Drops the welcome notice the start page keeps (the app's database lives on in the process). */
    static void clear() {
        DaoProvider.getInstance().getLiveNoticeDao(null).deleteAll();
    }
}
