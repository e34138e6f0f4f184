package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.listen.contributionlist.ContributionListDialog;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;
import com.velviria.feelsowarm.listen_component.dialog.InfoDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import server.Store;

/**
 * Cards and rankings in a live room, from the start through the stand-in: another listener's card
 * from their chat message and following them from it, following the host from the top bar
 * and the contribution ranking of the room and of all time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveCardTest {

    private ListenerRun run;

    @After
    public void tearDown() throws Exception {
        if (run != null) {
            run.close();
        }
    }

    @Test
    public void theAvatarOfAChatMessageOpensThatListenersCardWhoseFollowIsKept() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        Store.User nanzhi = run.other("13900000004", "南栀");
        nanzhi.description = "爱唱歌的南栀";
        run.store.follow(run.host.id, nanzhi.id);
        run.signIn("小白", 0);
        LiveRoomFragment room = run.enter(live);
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(run.store.live(live.id).chatroomId, "大家好");
        message.setFromAccount(String.valueOf(nanzhi.wfId));
        Map<String, Object> sender = new HashMap<>();
        sender.put("userId", nanzhi.id);
        sender.put("wf_id", nanzhi.wfId);
        sender.put("userName", nanzhi.name);
        sender.put("actionType", "normal");
        message.setRemoteExtension(sender);
        NimBus.hostSend(message);
        AppRun.settle();

        RecyclerView chat = run.main.findViewById(R.id.vLiveRoomChatList);
        View row = null;
        for (int i = 0; i < chat.getChildCount(); i++) {
            if (ListenerRun.holds(chat.getChildAt(i), "大家好")) row = chat.getChildAt(i);
        }
        row.findViewById(R.id.accompany_item_live_chat_user_head).performClick();
        AppRun.settle();

        Dialog card = run.sheet(InfoDialog.class).getDialog();
        assertEquals("南栀", ListenerRun.text(card, R.id.listen_live_info_username));
        assertEquals("爱唱歌的南栀", ListenerRun.text(card, R.id.listen_live_info_desc));
        assertEquals("1", ListenerRun.text(card, R.id.listen_live_info_fans_number));
        card.findViewById(R.id.listen_live_info_button_attention).performClick();
        AppRun.settle();
        assertTrue(run.store.isFollowing(run.me.id, nanzhi.id));
        assertFalse(card.findViewById(R.id.listen_live_info_button_attention).isShown());
    }

    @Test
    public void followingTheHostFromTheTopBarIsKeptAndTheButtonGoes() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        run.enter(live);
        View follow = run.main.findViewById(R.id.vLiveRoomTopAttention);
        assertTrue(follow.isShown());

        follow.performClick();
        AppRun.settle();

        assertTrue(run.store.isFollowing(run.me.id, run.host.id));
        assertFalse(follow.isShown());
    }

    @Test
    public void theContributionRankingListsWhoGaveTheHostMostInThisRoomAndTheListenersPlace() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        Store.User nanzhi = run.other("13900000004", "南栀");
        Store.User ashu = run.other("13900000005", "阿舟");
        Store.Gift rose = run.store.addGift("玫瑰", 10, 1);
        run.signIn("小白", 0);
        for (Store.User giver : Arrays.asList(nanzhi, ashu, run.me)) giver.coin = 1000;
        // what others gave in this room, and earlier in another of the host's lives
        run.store.reward(ashu.id, Arrays.asList(run.host.id), rose, 5, false, "4", "6", String.valueOf(live.id), null);
        run.store.reward(nanzhi.id, Arrays.asList(run.host.id), rose, 20, false, "4", "6", String.valueOf(live.id), null);
        run.store.reward(run.me.id, Arrays.asList(run.host.id), rose, 1, false, "4", "6", String.valueOf(live.id), null);
        run.store.reward(ashu.id, Arrays.asList(run.host.id), rose, 50, false, "4", "6", "99", null);
        run.enter(live);

        run.main.findViewById(R.id.vLiveRoomTopRewardRank).performClick();
        AppRun.settle();

        DialogFragment sheet = run.sheet(ContributionListDialog.class);
        assertNotNull(sheet);
        View rank = sheet.getDialog().getWindow().getDecorView();
        RecyclerView list = rank.findViewById(R.id.mine_ranklist);
        assertTrue(ListenerRun.holds(list.getChildAt(0), "南栀"));
        assertTrue(ListenerRun.holds(list.getChildAt(0), "200"));
        assertTrue(ListenerRun.holds(list.getChildAt(1), "阿舟"));
        assertTrue(ListenerRun.holds(list.getChildAt(2), "小白"));
        View mine = rank.findViewById(R.id.mine_ranklist_mine_info);
        assertTrue(mine.isShown());
        assertEquals("10", ((android.widget.TextView) mine.findViewById(R.id.mine_ranklist_n_number)).getText().toString());
        assertEquals("3", ((android.widget.TextView) mine.findViewById(R.id.mine_ranklist_ranking)).getText().toString());
    }
}
