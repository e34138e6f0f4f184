package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.listen.live.LiveRoomPresenter;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import server.Store;

/**
 * A listener's run from the start into a live room, as a user goes: the API stand-in with a host
 * (a talent the operator made) and the rooms seeded, code login, the main screen (the privacy
 * policy agreed), the 房间 tab and a tap on a live card. close() leaves the room the way 退出 does
 * and drops what the run left in the process (the signalling and IM logins, the login answer the
 * user service keeps, the main screen's IM receiver).
 */
final class ListenerRun implements AutoCloseable {

    final AppRun run;
    final Store store;
    final Store.User host;
    Store.User me;
    MainActivity main;

    private ListenerRun() throws Exception {
        run = AppRun.start();
        store = run.store;
        host = store.createUser("13900000003", "阿树", 2);
        host.type = com.velviria.feelsowarm.database.entity.user.UserInfo.USER_TYPE_TALENT;
        host.signature = "深夜电台主播";
        host.coin = 0;
    }

    static ListenerRun start() throws Exception {
        return new ListenerRun();
    }

    /** A live of the host, on air. */
    Store.Room openLive(String theme) {
        return store.openRoom(host.id, true, null, theme, "");
    }

    /** Another user of the app. */
    Store.User other(String phone, String name) {
        return store.createUser(phone, name, 2);
    }

    /** Logs in (code login) and shows the main screen with the privacy policy agreed. */
    ListenerRun signIn(String name, int coins) {
        me = run.signIn("13800138000", name);
        me.coin = coins;
        return showMain();
    }

    /** Logs in as the host (the talent the operator made) and shows the main screen. */
    ListenerRun signInAsHost() {
        me = run.signIn(host.phone, host.name);
        return showMain();
    }

    private ListenerRun showMain() {
        main = run.show(new Intent(run.app, MainActivity.class));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View agree = ((DialogFragment) f).getDialog().findViewById(R.id.privacy_policy_dialog_agree_tv);
                if (agree != null) {
                    agree.performClick();
                }
            }
        }
        AppRun.settle();
        return this;
    }

    /** The 房间 tab. */
    void roomsTab() {
        TabLayout tabs = main.findViewById(R.id.mian_layout_tab);
        tabs.getTabAt(2).getCustomView().performClick();
        AppRun.settle();
    }

    /** Taps the card of the room on the 房间 tab (found by its theme). */
    void tapCard(Store.Room room) {
        roomsTab();
        assertTrue(card(room).performClick());
        AppRun.settle();
    }

    /** The room's card in the 房间 list shown now. */
    View card(Store.Room room) {
        RecyclerView list = main.findViewById(R.id.listen_content);
        View card = null;
        for (int i = 0; i < list.getChildCount() && card == null; i++) {
            if (holds(list.getChildAt(i), room.theme)) {
                card = list.getChildAt(i);
            }
        }
        assertNotNull("no card of " + room.theme, card);
        return card;
    }

    /** Taps the room's card and waits until the room has loaded. */
    LiveRoomFragment enter(Store.Room room) {
        tapCard(room);
        LiveRoomFragment fragment = liveRoom();
        assertNotNull("no live room opened", fragment);
        AppRun.waitFor(() -> presenter(fragment).isLoaded());
        AppRun.settle();
        return fragment;
    }

    /** The room's presenter (what the room loaded, the mic state). */
    static LiveRoomPresenter presenter(LiveRoomFragment room) {
        try {
            Field field = com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment.class.getDeclaredField("presenter");
            field.setAccessible(true);
            return (LiveRoomPresenter) field.get(room);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The live room on the main screen, or null. */
    LiveRoomFragment liveRoom() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveRoomFragment) {
                return (LiveRoomFragment) f;
            }
        }
        return null;
    }

    /** The dialog fragment of that type showing over the main screen, or null. */
    <T extends DialogFragment> T sheet(Class<T> type) {
        return find(main.getSupportFragmentManager().getFragments(), type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (T) f;
            }
            if (f.isAdded()) {
                T child = find(f.getChildFragmentManager().getFragments(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The plain dialog showing last, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of a view of the dialog. */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Whether the view or one under it shows the text (as part of its words). */
    static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view under root showing exactly that text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Leaves the room as 退出 does (if one is open), then drops what the run left in the process. */
    @Override
    public void close() throws Exception {
        LiveRoomFragment room = liveRoom();
        if (room != null && !presenter(room).isLeaving()) {
            presenter(room).leaveLiveRoom();
            AppRun.waitFor(() -> liveRoom() == null);
        }
        RoomEntryManager.setInterceptor(null);
        // the signalling login the rooms keep for the process (RtmManager reuses it)
        com.velviria.feelsowarm.live.agora.LiveChannelManager.INSTANCE.rtmlogout("").subscribe(done -> { }, error -> { });
        AppRun.settle();
        run.close();
    }
}
