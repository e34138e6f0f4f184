package com.velviria.feelsowarm.message;

import static com.velviria.feelsowarm.message.MessageRuns.conversationsOf;
import static com.velviria.feelsowarm.message.MessageRuns.letter;
import static com.velviria.feelsowarm.message.MessageRuns.other;
import static com.velviria.feelsowarm.message.MessageRuns.row;
import static com.velviria.feelsowarm.message.MessageRuns.type;
import static com.velviria.feelsowarm.message.MessageRuns.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.friends.LeftBehind;
import com.velviria.feelsowarm.message.fragment.PrivateMessageKtDialogFragment;
import com.velviria.feelsowarm.message.fragment.SendGroupMsgActivity;
import com.velviria.feelsowarm.message.innerletter.choosefriend.ChooseGroupFansActivity;
import com.velviria.feelsowarm.message.innerletter.choosefriend.SearchFansActivity;
import com.velviria.feelsowarm.message.system.SystemMessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.Store;

/**
 * The recent-contacts panel a room opens, from the start: 房间 › a friends room's card › the
 * room's private-message button, against the API and IM stand-ins: the panel lists
 * who wrote, 发私信 lets an ordinary user pick a friend (who follow each other) and a talent pick fans
 * to write to all at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsPanelTest {

    private AppRun run;
    private Store.User wanfeng;
    private Store.User nanzhi;
    private Store.User ashu;
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        MessageRuns.forgetChatPrefs();
        NimBus.hostClear();
        run = AppRun.start();
        wanfeng = other(run, "13900000001", "晚风");
        nanzhi = other(run, "13900000002", "南栀");
        ashu = other(run, "13900000003", "阿树");
        run.store.openRoom(ashu.id, false, "default", "周末交友厅", "");
    }

    @After
    public void tearDown() throws Exception {
        if (main != null && main.findViewById(R.id.friends_main_private_msg) != null) {
            LeftBehind.leaveRoom();
        }
        run.close();
        LeftBehind.cleanUp();
        MessageRuns.forget(run);
    }

    /** The main screen's 房间 tab, a friends room's card, and the room's private-message button: the panel. */
    private PrivateMessageKtDialogFragment panel() {
        main = run.open("NL://main/main");
        TabLayout tabs = main.findViewById(R.id.mian_layout_tab);
        tabs.getTabAt(2).getCustomView().performClick();
        AppRun.settle();
        RecyclerView rooms = main.findViewById(R.id.listen_content);
        AppRun.waitFor(() -> rooms.getAdapter().getItemCount() >= 2);
        run.tap(main, row(rooms, 1));                       // the room's card, under the tab's top row
        View button = main.findViewById(R.id.friends_main_private_msg);
        assertNotNull("not in the friends room", button);
        run.tap(main, button);
        PrivateMessageKtDialogFragment panel = MessageRuns.dialog(main, PrivateMessageKtDialogFragment.class);
        assertNotNull("no panel", panel);
        return panel;
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void thePanelListsWhoWroteAndWritesToAFriend() {
        Store.User me = run.signIn("13800138000", "小满");
        run.store.follow(me.id, nanzhi.id);
        run.store.follow(nanzhi.id, me.id);
        run.store.follow(me.id, ashu.id); // followed only: no friend
        letter(wanfeng, me, "在吗", null);
        PrivateMessageKtDialogFragment panel = panel();
        RecyclerView contacts = panel.getView().findViewById(R.id.vMsgList);
        // the companion-order entry first, then the conversations
        assertEquals(2, contacts.getAdapter().getItemCount());
        assertEquals("晚风", text(row(contacts, 1), R.id.message_private_letter_item_user_nickname));
        assertEquals("在吗", text(row(contacts, 1), R.id.message_private_letter_item_letter));

        panel.getView().findViewById(R.id.vSendPrivateMessageEntrance).performClick();
        FragmentActivity choose = run.next(main);
        RecyclerView friends = choose.findViewById(R.id.base_list_rv);
        assertEquals(1, friends.getAdapter().getItemCount());
        assertEquals("南栀", text(row(friends, 0), R.id.message_choose_friend_item_user_nickname));
        ((EditText) choose.findViewById(R.id.message_choose_friend_search)).setText("南");
        AppRun.settle();
        assertEquals(1, friends.getAdapter().getItemCount());

        FragmentActivity chat = run.tap(choose, row(friends, 0));
        assertTrue(choose.isFinishing());
        assertEquals("南栀", AppRun.text(chat, R.id.message_chatroom_name));
        type(chat, R.id.message_chatroom_input, "好久不见");
        chat.findViewById(R.id.message_chatroom_back).performClick();
        AppRun.settle();
        assertEquals("好久不见", with(conversationsOf(nanzhi), me).getContent());
    }

    @Test
    public void aTalentWritesToChosenFansAtOnce() {
        Store.User me = run.store.createUser("13800138000", "小满", 0);
        me.type = 2;
        run.store.follow(wanfeng.id, me.id);
        run.store.follow(nanzhi.id, me.id);
        run.signIn("13800138000", "小满");
        panel().getView().findViewById(R.id.vSendPrivateMessageEntrance).performClick();
        Activity pick = run.next(main);
        assertTrue(pick instanceof ChooseGroupFansActivity);
        RecyclerView fans = pick.findViewById(R.id.base_list_rv);
        // the newest fan first
        assertEquals("南栀", text(row(fans, 0), R.id.message_choose_friend_item_user_nickname));
        assertEquals("晚风", text(row(fans, 1), R.id.message_choose_friend_item_user_nickname));
        run.tap(pick, row(fans, 1));
        assertEquals("下一步 （1）", AppRun.text(pick, R.id.message_choose_friend_next_tv));

        Activity search = run.tap(pick, R.id.message_choose_friend_search);
        assertTrue(search instanceof SearchFansActivity);
        ((EditText) search.findViewById(R.id.message_choose_friend_search)).setText("南栀");
        AppRun.settle();
        run.tap(search, row(search.findViewById(R.id.search_result_rv), 0));
        assertTrue(search.isFinishing());
        assertEquals("下一步 （2）", AppRun.text(pick, R.id.message_choose_friend_next_tv));

        FragmentActivity send = run.tap(pick, R.id.message_choose_friend_next_tv);
        assertTrue(send instanceof SendGroupMsgActivity);
        assertEquals("你将发送私信给2位粉丝", AppRun.text(send, R.id.vSendToNumTv));
        assertEquals("南栀,晚风", AppRun.text(send, R.id.vSendToUserNameTv));
        type(send, R.id.vInputEd, "周末直播见");
        assertEquals("群发私信成功", AppRun.lastToast());
        assertTrue(pick.isFinishing());

        // half a second later the system messages show what the server did
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        FragmentActivity system = run.next(send);
        assertNotNull("the system messages did not open", system);
        Fragment page = system.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof SystemMessageFragment);
        RecyclerView notices = page.getView().findViewById(R.id.base_list_rv);
        android.view.View notice = row(notices, 0);
        assertEquals("你的群发私信已发送给2位粉丝", text(notice, R.id.message_system_item_title));
        assertEquals("周末直播见", text(notice, R.id.message_system_item_content));
        assertEquals("南栀,晚风", text(notice, R.id.receiver_users_tv));

        assertEquals("周末直播见", with(conversationsOf(wanfeng), me).getContent());
        assertEquals("周末直播见", with(conversationsOf(nanzhi), me).getContent());
    }

    @Test
    public void friendsPastTheFirstPageComeAtTheEndOfTheList() {
        Store.User me = run.signIn("13800138000", "小满");
        for (int i = 10; i < 31; i++) {
            Store.User friend = other(run, "139000000" + i, "好友" + i);
            run.store.follow(me.id, friend.id);
            run.store.follow(friend.id, me.id);
        }
        panel().getView().findViewById(R.id.vSendPrivateMessageEntrance).performClick();
        RecyclerView friends = run.next(main).findViewById(R.id.base_list_rv);
        assertEquals(20, friends.getAdapter().getItemCount());
        friends.scrollBy(0, 100000);
        AppRun.waitFor(() -> friends.getAdapter().getItemCount() == 21);
    }
}
