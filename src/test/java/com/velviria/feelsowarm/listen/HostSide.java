package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.listen.start.SelectLiveChannelDialog;
import com.velviria.feelsowarm.listen_component.dialog.InfoDialog;
import com.velviria.feelsowarm.listen_component.dialog.OperateMoreV2Dialog;
import com.velviria.feelsowarm.mine.ui.ReleaseBottomSheetDialogFragment;

import java.util.HashMap;
import java.util.Map;

import server.Store;

/**
 * The host's side of a run (ListenerRun signed in as its host, a talent): the start-live page
 * opened from the 房间 tab or from Me's release sheet and filled in as a host fills it; others' chat messages in the room and
 * the cards they open; the room's more sheet. clear() drops the welcome notice the start page
 * keeps in the app's database.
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

    /** Main screen › avatar › Me › the release button › 直播 (a talent's release sheet); the start page it opens. */
    static FragmentActivity openStartPageFromMe(ListenerRun run) {
        FragmentActivity me = run.run.tap(run.main, R.id.mian_layout_MessageNotificationView);
        assertNotNull("Me did not open", me);
        me.findViewById(R.id.mine_floating_button).performClick();
        AppRun.settle();
        Dialog sheet = null;
        for (Fragment f : me.getSupportFragmentManager().getFragments()) {
            sheet = f instanceof ReleaseBottomSheetDialogFragment ? ((ReleaseBottomSheetDialogFragment) f).getDialog() : sheet;
        }
        assertNotNull("no release sheet", sheet);
        View live = ListenerRun.withText(sheet.getWindow().getDecorView(), "直播");
        assertNotNull("no 直播 in the release sheet", live);
        FragmentActivity page = run.run.tap(me, (View) live.getParent());
        assertNotNull("the start page did not open", page);
        assertTrue(me.isFinishing());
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

    /**
     * Another user's chat message in the live (what their app sends to the IM chat room); their
     * IM profile is the one the app server gave them at registration.
     */
    static void say(ListenerRun run, Store.Room live, Store.User who, String text) {
        NimBus.hostSetUserInfo(String.valueOf(who.wfId), who.name, who.avatar);
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(run.store.live(live.id).chatroomId, text);
        message.setFromAccount(String.valueOf(who.wfId));
        Map<String, Object> sender = new HashMap<>();
        sender.put("userId", who.id);
        sender.put("wf_id", who.wfId);
        sender.put("userName", who.name);
        sender.put("actionType", "normal");
        message.setRemoteExtension(sender);
        NimBus.hostSend(message);
        AppRun.settle();
    }

    /** The card of the user whose chat message (text) the room shows, opened from its avatar. */
    static Dialog card(ListenerRun run, String text) {
        RecyclerView chat = run.main.findViewById(R.id.vLiveRoomChatList);
        View row = null;
        for (int i = 0; i < chat.getChildCount(); i++) {
            row = ListenerRun.holds(chat.getChildAt(i), text) ? chat.getChildAt(i) : row;
        }
        assertNotNull("no message " + text, row);
        row.findViewById(R.id.accompany_item_live_chat_user_head).performClick();
        AppRun.settle();
        return run.sheet(InfoDialog.class).getDialog();
    }

    /** Taps the item of the room's more sheet (the host's or a manager's tools) that shows the word. */
    static void more(ListenerRun run, String item) {
        run.main.findViewById(R.id.vLiveRoomBottomMoreBtn).performClick();
        AppRun.settle();
        Dialog sheet = run.sheet(OperateMoreV2Dialog.class).getDialog();
        View word = ListenerRun.withText(sheet.getWindow().getDecorView(), item);
        assertNotNull("no " + item + " in the more sheet", word);
        ((View) word.getParent()).performClick();
        AppRun.settle();
    }

    /** Confirms the plain confirmation showing last (确定). */
    static void confirm() {
        Dialog dialog = ListenerRun.dialog();
        assertNotNull("no confirmation", dialog);
        View ok = ListenerRun.withText(dialog.getWindow().getDecorView(), "确定");
        assertNotNull("no 确定", ok);
        ok.performClick();
        AppRun.settle();
    }

    /** Drops the welcome notice the start page keeps (the app's database lives on in the process). */
    static void clear() {
        DaoProvider.getInstance().getLiveNoticeDao(null).deleteAll();
    }

    /** Ends a host test: the other app signed out, the welcome notice dropped, the listener's run closed. */
    static void close(ListenerRun run, OtherApp other) throws Exception {
        if (other != null) {
            other.logout();
        }
        clear();
        if (run != null) {
            run.close();
        }
    }
}
