package com.velviria.feelsowarm.message;

import static com.velviria.feelsowarm.message.MessageRuns.conversationsOf;
import static com.velviria.feelsowarm.message.MessageRuns.other;
import static com.velviria.feelsowarm.message.MessageRuns.row;
import static com.velviria.feelsowarm.message.MessageRuns.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.message.innerletter.choosefriend.ChooseFriendXzFragment;
import com.velviria.feelsowarm.mine.MinePageTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

import omg.xingzuo.liba_core.FriendWeatherTest;
import omg.xingzuo.liba_core.ui.activity.FriendMainActivity;

import server.Store;

/**
 * Picking a friend for the constellation's friend weather, from the start (Me › 好友天气 ›
 * the add button › 添加App好友), against the API and IM stand-ins: the friends
 * (who follow each other) are listed and searched, and a friend whose profile lacks a birth place
 * gets the invite card in a private letter.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendWeatherInviteTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        MessageRuns.forgetChatPrefs();
        NimBus.hostClear();
        run = AppRun.start();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        MessageRuns.forget(run);
        FriendWeatherTest.forgetFriendList();
    }

    /** The user waits before the next tap (the pages drop a second tap within 500 ms). */
    private static void pause() {
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aPickedFriendGetsTheInviteCard() {
        Store.User wanfeng = other(run, "13900000001", "晚风");
        Store.User nanzhi = other(run, "13900000002", "南栀");
        Store.User me = run.store.createUser("13800138000", "小满", 0);
        me.avatar = run.server.url() + "/files/none";                 // a constellation profile
        me.address = "浙江省-杭州市-西湖区";
        me.birthday = LocalDateTime.of(1995, 8, 1, 12, 30).atZone(ZoneId.systemDefault()).toEpochSecond();
        run.signIn(me.phone, me.name);
        for (Store.User friend : new Store.User[]{wanfeng, nanzhi}) {
            run.store.follow(me.id, friend.id);
            run.store.follow(friend.id, me.id);
        }
        // Me › 好友天气 › the add button › 添加App好友
        Activity weather = run.tap(MinePageTest.openMe(run), R.id.mine_friend_weather_container);
        assertTrue(weather instanceof FriendMainActivity);
        pause();
        weather.findViewById(R.id.vIvRuKou).performClick();
        pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.vLlAppFriendLayout).performClick();
        FragmentActivity choose = run.next(weather);
        assertTrue(choose.getSupportFragmentManager().getFragments().get(0) instanceof ChooseFriendXzFragment);
        RecyclerView friends = choose.findViewById(R.id.base_list_rv);
        assertEquals(2, friends.getAdapter().getItemCount());
        ((EditText) choose.findViewById(R.id.message_choose_friend_search)).setText("晚");
        AppRun.settle();
        assertEquals(1, friends.getAdapter().getItemCount());
        assertEquals("晚风", ((TextView) row(friends, 0).findViewById(R.id.message_choose_friend_item_user_nickname)).getText().toString());

        FragmentActivity chat = run.tap(choose, row(friends, 0));
        assertNotNull("no chat opened", chat);
        assertEquals("晚风", AppRun.text(chat, R.id.message_chatroom_name));
        RecyclerView letters = chat.findViewById(R.id.message_chatroom_rec);
        String card = null;
        for (int i = 0; i < letters.getAdapter().getItemCount(); i++) {
            TextView content = row(letters, i).findViewById(R.id.message_chat_item_content);
            card = content != null ? content.getText().toString() : card;
        }
        assertNotNull("no invite card", card);
        assertTrue(card, card.endsWith("点击添加信息"));
        chat.findViewById(R.id.message_chatroom_back).performClick();
        AppRun.settle();

        RecentContact atWanfeng = with(conversationsOf(wanfeng), me);
        assertNotNull(atWanfeng);
        assertEquals(card, atWanfeng.getContent() + " 点击添加信息");
    }
}
