package com.velviria.feelsowarm.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * From the start, against the API stand-in: a signed-in user taps a friends room's card on
 * the rooms tab and comes into the room (the black-list check, the room, the seats), takes the
 * first free seat and leaves it; the host takes the host seat and locks a listener's seat; a user
 * the host blacked is turned away at the door; the notice of a dispatch order (push lobby_send)
 * takes the user into its room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FriendsRoomJobTest {

    private AppRun run;
    private Store.User host;
    private Store.User guest;
    private Store.Room lobby;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        host = run.store.createUser("13900000001", "南栀", 2);
        guest = run.store.createUser("13900000002", "晚风", 2);
        lobby = run.store.openRoom(host.id, false, "default", "周末交友厅", "");
        lobby.label = "交友厅";
        run.store.lobby(lobby.id).seats.get(1).userId = guest.id;
    }

    @After
    public void tearDown() throws Exception {
        if (room() != null) {
            LeftBehind.leaveRoom();
        }
        run.close();
        LeftBehind.cleanUp();
    }

    /** The rooms tab of the main screen, and a tap on the lobby's card there. */
    private void enterFromRoomsTab() {
        main = run.open("NL://main/main");
        TabLayout tabs = main.findViewById(com.velviria.feelsowarm.main.R.id.mian_layout_tab);
        tabs.getTabAt(2).getCustomView().performClick();
        AppRun.settle();
        RecyclerView rooms = main.findViewById(com.velviria.feelsowarm.listen.R.id.listen_content);
        AppRun.waitFor(() -> rooms.getAdapter().getItemCount() >= 2);
        rooms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rooms.layout(0, 0, 1080, 1920);
        View card = null;
        for (int i = 0; i < rooms.getChildCount(); i++) {
            TextView title = rooms.getChildAt(i).findViewById(com.velviria.feelsowarm.listen.R.id.discover_item_datingroom_title);
            if (title != null && "周末交友厅".contentEquals(title.getText())) {
                card = rooms.getChildAt(i);
            }
        }
        run.tap(main, card);
    }

    private FriendsMainV2Fragment room() {
        if (main == null) {
            return null;
        }
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendsMainV2Fragment && f.getView() != null) {
                return (FriendsMainV2Fragment) f;
            }
        }
        return null;
    }

    private View seat(int position) {
        RecyclerView seats = room().getView().findViewById(R.id.friends_main_mic_list);
        return seats.findViewHolderForAdapterPosition(position - 1).itemView;
    }

    private String seatName(int position) {
        return ((TextView) seat(position).findViewById(R.id.friends_main_mic_item_username)).getText().toString();
    }

    private static List<String> menu() {
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            labels.add(items.getItem(i).toString());
        }
        return labels;
    }

    private static void choose(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, menu().indexOf(label), 0);
        AppRun.settle();
    }

    @Test
    public void aListenerComesInFromTheRoomCardTakesTheFirstFreeSeatAndLeavesIt() {
        Store.User me = run.signIn("13800000000", "小暖");
        enterFromRoomsTab();

        assertEquals("周末交友厅", AppRun.text(main, R.id.friends_main_title));
        assertEquals("晚风", seatName(1));
        assertEquals(View.GONE, room().getView().findViewById(R.id.friends_main_more).getVisibility());
        assertEquals("the host and the user came in", 2, run.store.visitorCount(lobby));

        // a free seat: the user asks for the first free one, seat 2
        seat(3).findViewById(R.id.friends_main_mic_item_avatar).performClick();
        AppRun.settle();
        assertEquals("你已上麦", AppRun.lastToast());
        assertEquals(2, run.store.lobby(lobby.id).seatOf(me.id).position);
        assertEquals("小暖", seatName(2));

        // the mic button of a user on a seat: 下麦
        room().getView().findViewById(R.id.friends_main_mic_btn).performClick();
        AppRun.settle();
        choose("下麦");
        assertNull(run.store.lobby(lobby.id).seatOf(me.id));
        assertEquals("2号麦", seatName(2));
    }

    @Test
    public void theHostTakesTheHostSeatAndLocksAListenersSeat() {
        run.signIn(host.phone, host.name);
        enterFromRoomsTab();
        assertEquals(View.VISIBLE, room().getView().findViewById(R.id.friends_main_more).getVisibility());

        room().getView().findViewById(R.id.friends_main_host_avatar).performClick();
        AppRun.settle();
        assertTrue(ShadowToast.showedToast("你已加入主持位"));
        assertEquals(host.id, run.store.lobby(lobby.id).seats.get(0).userId);
        assertEquals("南栀", AppRun.text(main, R.id.friends_main_host_name));
        assertEquals("compere", run.store.chatRole(run.store.lobby(lobby.id), host.id));

        seat(1).findViewById(R.id.friends_main_mic_item_avatar).performClick();
        AppRun.settle();
        choose("锁麦");
        assertEquals("锁麦成功", AppRun.lastToast());
        Store.LobbySeat locked = run.store.lobby(lobby.id).seats.get(1);
        assertTrue(locked.locked);
        assertNull("the locked seat's listener leaves it", locked.userId);
    }

    @Test
    public void aUserTheHostBlackedIsTurnedAwayAtTheDoor() {
        Store.User me = run.signIn("13800000000", "小暖");
        run.store.addRoomBlack("lobby", String.valueOf(lobby.id), me.id, "host");
        enterFromRoomsTab();

        assertEquals("你已被房主拉黑，无法进入房间", AppRun.lastToast());
        assertNull(room());
        assertEquals("only the host came in", 1, run.store.visitorCount(lobby));
    }

    @Test
    public void theNoticeOfADispatchOrderTakesTheUserIntoItsRoomAndCountsTheTap() {
        Store.DispatchOrder order = run.store.addDispatchOrder(lobby.id, host.id, "{\"0\":\"全部\"}", null, "来聊聊天");
        run.signIn("13800000000", "小暖");

        // the lobby_send push, as SystemPushActivity hands it to the main screen
        main = run.show(new Intent(run.app, MainActivity.class)
                .putExtra("data", "system_push").putExtra("data1", "lobby_send").putExtra("data2", String.valueOf(lobby.id)));
        main.onWindowFocusChanged(true);
        AppRun.settle();
        assertEquals("周末交友厅", AppRun.text(main, R.id.friends_main_title));
        assertEquals(1, run.store.dispatchClicks(order));
    }
}
