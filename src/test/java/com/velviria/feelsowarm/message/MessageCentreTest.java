package com.velviria.feelsowarm.message;

import static com.velviria.feelsowarm.message.MessageRuns.letter;
import static com.velviria.feelsowarm.message.MessageRuns.other;
import static com.velviria.feelsowarm.message.MessageRuns.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nimlib.standin.NimBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.message.fans.FansFragment;
import com.velviria.feelsowarm.message.fragment.MsgCenterFragment;
import com.velviria.feelsowarm.message.fragment.NewUserLetterFragment;
import com.velviria.feelsowarm.message.fragment.VisitFragment;
import com.velviria.feelsowarm.message.innerletter.PrivateLetterFragment;
import com.velviria.feelsowarm.message.innerletter.chatroom.ChatRoomFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import server.Store;

/**
 * The message centre against the API and IM stand-ins: new fans from the push, the unread
 * counts of praises, comments and fans computed from what others did, cleared once seen,
 * and the pages of the centre's rows: 收到的赞, 收到的评论, 最近访客, 新用户私信, 私信.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    private AppRun run;
    private Store.User wanfeng;
    private Store.User nanzhi;

    @Before
    public void setUp() throws Exception {
        MessageRuns.forgetChatPrefs();
        NimBus.hostClear();
        run = AppRun.start();
        wanfeng = other(run, "13900000001", "晚风");
        nanzhi = other(run, "13900000002", "南栀");
    }

    @After
    public void tearDown() {
        run.close();
        MessageRuns.forget(run);
    }

    /** The page the centre shows now (the fragment not hidden). */
    private static Fragment page(FragmentActivity centre) {
        for (Fragment fragment : centre.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private static RecyclerView list(FragmentActivity centre) {
        return page(centre).getView().findViewById(R.id.base_list_rv);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void back(FragmentActivity centre) {
        centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.settle();
    }

    private static void tap(FragmentActivity centre, int row) {
        centre.findViewById(row).performClick();
        AppRun.settle();
    }

    @Test
    public void theFansPushListsNewFansAndOneIsFollowedBack() {
        Store.User me = run.signIn("13800138000", "小满");
        run.store.follow(wanfeng.id, me.id);
        run.store.follow(nanzhi.id, me.id);
        run.store.follow(me.id, nanzhi.id);
        FragmentActivity fans = run.open("NL://message/main?openFrom=fans");
        assertTrue(page(fans) instanceof FansFragment);
        RecyclerView list = list(fans);
        assertEquals(2, list.getAdapter().getItemCount());
        // the newest fan first; one already followed back
        assertEquals("南栀 关注了你", text(row(list, 0), R.id.message_fans_item_user_nickname));
        assertEquals(fans.getString(R.string.base_mutual_follow), text(row(list, 0), R.id.message_fans_item_follow_button));
        assertEquals("晚风 关注了你", text(row(list, 1), R.id.message_fans_item_user_nickname));
        assertEquals(fans.getString(R.string.base_follow), text(row(list, 1), R.id.message_fans_item_follow_button));

        row(list, 1).findViewById(R.id.message_fans_item_follow_button).performClick();
        AppRun.settle();
        assertTrue(run.store.isFollowing(me.id, wanfeng.id));
        assertEquals(fans.getString(R.string.base_mutual_follow), text(row(list, 1), R.id.message_fans_item_follow_button));
        // seen: no new fans are counted any more
        assertEquals(0, run.store.unseenNotices(me.id, "fans"));
        fans.findViewById(R.id.message_fans_back).performClick();
        assertTrue(fans.isFinishing());
    }

    @Test
    public void aFanFollowedBackStaysFollowedWhenTheNextPageLoads() {
        Store.User me = run.signIn("13800138000", "小满");
        for (int i = 10; i < 31; i++) {
            run.store.follow(other(run, "139000000" + i, "粉丝" + i).id, me.id);
        }
        FragmentActivity fans = run.open("NL://message/main?openFrom=fans");
        RecyclerView list = list(fans);
        assertEquals(20, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.message_fans_item_follow_button).performClick();
        AppRun.settle();

        list.scrollBy(0, 100000);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollBy(0, -100000);
        assertEquals(fans.getString(R.string.base_mutual_follow), text(row(list, 0), R.id.message_fans_item_follow_button));
    }

    @Test
    public void theCountsShowWhatOthersDidAndGoOnceSeen() {
        Store.User me = run.signIn("13800138000", "小满");
        Store.Post post = run.store.addPost(me.id, "text", "今晚的月亮好圆", Collections.emptyList(), null);
        run.store.togglePraise(wanfeng.id, Store.POST_OBJ_TYPE, String.valueOf(post.id));
        run.store.togglePraise(nanzhi.id, Store.POST_OBJ_TYPE, String.valueOf(post.id));
        run.store.addComment(post.id, wanfeng.id, "真的好圆");
        run.store.addComment(post.id, me.id, "是呀"); // my own answer is no notice
        run.store.follow(nanzhi.id, me.id);
        FragmentActivity centre = run.open("NL://message/main");
        assertEquals("2", AppRun.text(centre, R.id.message_center_praise_num));
        assertEquals("1", AppRun.text(centre, R.id.message_center_comment_num));
        assertEquals("1", AppRun.text(centre, R.id.message_center_fans_num));

        tap(centre, R.id.message_center_praise);
        View praise = row(list(centre), 0);
        assertTrue(text(praise, R.id.message_praise_item_title).startsWith("南栀 等1人看过你的"));
        assertTrue(text(praise, R.id.message_praise_item_title).endsWith("今晚的月亮好圆"));
        assertEquals(1, ((android.view.ViewGroup) praise.findViewById(R.id.message_praise_item_user_icon_container)).getChildCount());
        back(centre);
        assertTrue(page(centre) instanceof MsgCenterFragment);
        assertEquals(View.GONE, centre.findViewById(R.id.message_center_praise_num).getVisibility());
        assertEquals("1", AppRun.text(centre, R.id.message_center_comment_num));

        tap(centre, R.id.message_center_comment);
        RecyclerView comments = list(centre);
        assertEquals(1, comments.getAdapter().getItemCount());
        assertEquals("真的好圆", text(row(comments, 0), R.id.message_comment_item_content));
        back(centre);
        assertEquals(View.GONE, centre.findViewById(R.id.message_center_comment_num).getVisibility());
        assertEquals("1", AppRun.text(centre, R.id.message_center_fans_num));

        // another praise later is new again
        Store.Post second = run.store.addPost(me.id, "text", "早安", Collections.emptyList(), null);
        run.store.togglePraise(wanfeng.id, Store.POST_OBJ_TYPE, String.valueOf(second.id));
        centre.findViewById(R.id.message_center_comment).performClick();
        AppRun.settle();
        back(centre);
        assertEquals("1", AppRun.text(centre, R.id.message_center_praise_num));
    }

    /** 晚风's app opens my companion page (a visit of it), as the companion tab does. */
    private void visit(Store.User visitor, Store.User companion) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(run.server.url() + "/company/teacher/v2/" + companion.id + "?action=homepage").openConnection();
        http.setRequestProperty("token", visitor.token);
        assertEquals(200, http.getResponseCode());
        http.disconnect();
        AppRun.settle();
    }

    @Test
    public void visitorsNewUsersAndLettersOpenFromTheirRows() throws Exception {
        Store.User me = run.store.createUser("13800138000", "小满", 0);
        me.type = 2;
        run.store.makeCompanion(me.id, run.store.addSkill("情感倾听", "", "#FF8AA8"), "失恋倾诉");
        run.signIn("13800138000", "小满");
        FragmentActivity centre = run.open("NL://message/main");
        visit(wanfeng, me);
        letter(nanzhi, me, "晚上好", null);
        assertEquals("晚风 看了你的主页", AppRun.text(centre, R.id.message_center_visitor_content));
        assertEquals("1", AppRun.text(centre, R.id.message_center_visitor_num));

        tap(centre, R.id.message_center_visitor);
        assertTrue(page(centre) instanceof VisitFragment);
        View visitor = row(list(centre), 0);
        assertEquals("晚风", text(visitor, R.id.message_visit_item_user_nickname));
        visitor.findViewById(R.id.message_visit_item_follow_button).performClick();
        AppRun.settle();
        assertTrue(run.store.isFollowing(me.id, wanfeng.id));
        back(centre);

        // 新用户私信 in the menu (talents): users in their first week, each with a letter button
        centre.findViewById(R.id.message_center_more).performClick();
        AppRun.settle();
        PopupWindow menu = Shadows.shadowOf(run.app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.message_dialog_private_new_user).performClick();
        AppRun.settle();
        assertTrue(page(centre) instanceof NewUserLetterFragment);
        RecyclerView newUsers = list(centre);
        assertEquals(2, newUsers.getAdapter().getItemCount());
        assertEquals("南栀", text(row(newUsers, 0), R.id.message_fans_item_user_nickname));
        row(newUsers, 1).findViewById(R.id.message_fans_item_follow_button).performClick();
        FragmentActivity chat = run.next(centre);
        assertNotNull(chat);
        assertEquals("晚风", AppRun.text(chat, R.id.message_chatroom_name));
        chat.findViewById(R.id.message_chatroom_back).performClick();
        AppRun.settle();
        back(centre);

        tap(centre, R.id.message_center_letter);
        assertTrue(page(centre) instanceof PrivateLetterFragment);
        RecyclerView letters = list(centre);
        assertEquals("南栀", text(row(letters, 0), R.id.message_private_letter_item_user_nickname));
        assertEquals("晚上好", text(row(letters, 0), R.id.message_private_letter_item_letter));
        row(letters, 0).performClick();
        AppRun.settle();
        assertTrue(page(centre) instanceof ChatRoomFragment);
        assertEquals("南栀", AppRun.text(centre, R.id.message_chatroom_name));
        centre.findViewById(R.id.message_chatroom_back).performClick();
        AppRun.settle();
        assertTrue(page(centre) instanceof MsgCenterFragment);
        // the letters list was kept: it shows again, and its back leaves it (and its IM observer)
        tap(centre, R.id.message_center_letter);
        assertTrue(page(centre) instanceof PrivateLetterFragment);
        centre.findViewById(R.id.message_private_letter_back).performClick();
        AppRun.settle();
        assertTrue(page(centre) instanceof MsgCenterFragment);
    }

    @Test
    public void aUserWhoJoinsLaterShowsWhenTheNewUsersArePulledDown() {
        Store.User me = run.store.createUser("13800138000", "小满", 0);
        me.type = 2;
        run.signIn("13800138000", "小满");
        FragmentActivity centre = run.open("NL://message/main");
        centre.findViewById(R.id.message_center_more).performClick();
        AppRun.settle();
        Shadows.shadowOf(run.app).getLatestPopupWindow().getContentView().findViewById(R.id.message_dialog_private_new_user).performClick();
        AppRun.settle();
        assertEquals(2, list(centre).getAdapter().getItemCount());

        other(run, "13900000003", "北屿");
        ((SmartRefreshLayout) page(centre).getView().findViewById(R.id.base_list_refresh)).autoRefresh();
        AppRun.settle();
        RecyclerView newUsers = list(centre);
        assertEquals(3, newUsers.getAdapter().getItemCount());
        assertEquals("北屿", text(row(newUsers, 0), R.id.message_fans_item_user_nickname));
    }
}
