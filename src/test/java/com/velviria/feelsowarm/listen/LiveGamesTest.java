package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.listen_component.dialog.OperateGameV2Dialog;
import com.velviria.feelsowarm.listen_component.dialog.SmashingGoldenEggsDialog;
import com.velviria.feelsowarm.listen_component.dialog.SmashingGoldenEggsResultDialog;
import com.velviria.feelsowarm.mine.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Store;

/**
 * Games of a live room, from the start through the stand-in: the operator's game menu, a page
 * game opened in the web container and the dice thrown into the chat; the golden eggs
 * reached from the operator's chat message, a smash paid with coins and its prizes in the backpack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveGamesTest {

    private ListenerRun run;

    @After
    public void tearDown() throws Exception {
        SpUtils.remove("aggs_select_key");
        if (run != null) {
            run.close();
        }
    }

    private static View item(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ListenerRun.holds(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private Dialog openGames() {
        run.main.findViewById(R.id.vLiveRoomBottomGameBtn).performClick();
        AppRun.settle();
        return run.sheet(OperateGameV2Dialog.class).getDialog();
    }

    @Test
    public void aPageGameOfTheOperatorsMenuOpensInTheWebContainer() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        String wheel = run.run.server.url() + "/lucklywheel?live_id=" + live.id;
        run.store.addGame("转圈圈", "h5", "", wheel);
        run.store.addGame("骰子", "dice", "", "");
        run.signIn("小白", 0);
        run.enter(live);

        Dialog games = openGames();
        RecyclerView grid = games.findViewById(R.id.dialog_operate_game_ls);
        assertNotNull(item(grid, "骰子"));
        item(grid, "转圈圈").performClick();
        Activity page = run.run.next(run.main);

        assertTrue(page instanceof WebViewActivity);
        assertEquals(wheel, page.getIntent().getStringExtra("content_"));
    }

    @Test
    public void theDiceAreThrownIntoTheRoomsChat() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        run.enter(live);

        Dialog games = openGames();
        // the operator set no menu: the app's own games
        item(games.findViewById(R.id.dialog_operate_game_ls), "骰子").performClick();
        AppRun.settle();

        List<String> actions = new ArrayList<>();
        NIMClient.getService(ChatRoomService.class).pullMessageHistory(run.store.live(live.id).chatroomId, System.currentTimeMillis() + 1000, 50)
                .setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMessage> result, Throwable exception) {
                        for (ChatRoomMessage m : result) {
                            Map<String, Object> ext = m.getRemoteExtension();
                            if (ext != null) actions.add(ext.get("actionType") + "|" + ext.get("game_type"));
                        }
                    }
                });
        AppRun.settle();
        assertTrue(actions.toString(), actions.contains("acc_game|game_touzi"));
    }

    @Test
    public void theOperatorsEggMessageOpensTheGoldenEggsWhoseSmashTakesCoinsAndFillsTheBackpack() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        Store.Gift rose = run.store.addGift("玫瑰", 10, 1);
        run.store.addHammer("copper", "铜锤", 20);
        run.store.addHammer("silver", "银锤", 100);
        run.store.addEggPrize("copper", rose.id, 1);
        run.store.addEggPrize("silver", rose.id, 1);
        Store.User system = run.other("13900000009", "暖流小助手");
        run.signIn("小白", 500);
        run.enter(live);

        ChatRoomMessage notice = ChatRoomMessageBuilder.createChatRoomTextMessage(run.store.live(live.id).chatroomId, "砸金蛋活动开始啦，点我参加");
        notice.setFromAccount(String.valueOf(system.wfId));
        Map<String, Object> ext = new HashMap<>();
        ext.put("userName", system.name);
        ext.put("userId", system.id);
        ext.put("actionType", "egg_game");
        notice.setRemoteExtension(ext);
        NimBus.hostSend(notice);
        AppRun.settle();
        RecyclerView chat = run.main.findViewById(R.id.vLiveRoomChatList);
        item(chat, "砸金蛋活动开始啦").findViewById(R.id.accompany_item_live_chat_content).performClick();
        AppRun.settle();

        Dialog eggs = run.sheet(SmashingGoldenEggsDialog.class).getDialog();
        assertEquals("铜锤", ListenerRun.text(eggs, R.id.vDialogSmashGlodenEggsTopCopper));
        assertEquals("砸10次", ListenerRun.text(eggs, R.id.vDialogSmashGlodenEggsBottomMid));
        eggs.findViewById(R.id.vDialogSmashGlodenEggsBottomMid).performClick();
        AppRun.settle();

        assertEquals(300, run.me.coin);
        assertEquals("egg", run.store.coinRecords(run.me.id).get(0).kind);
        assertEquals(Integer.valueOf(10), run.store.backpack(run.me.id).get(rose.id));
        for (int i = 0; i < 30 && run.sheet(SmashingGoldenEggsResultDialog.class) == null; i++) {
            AppRun.settle();
            SmashingGoldenEggsDialog d = run.sheet(SmashingGoldenEggsDialog.class);
            System.out.println("EGG dialog " + d + " dan " + (d == null ? null : ((com.opensource.svgaplayer.SVGAImageView) d.getDialog().findViewById(R.id.vDialogSmashGlodenEggsDan)).getDrawable()) + " frags " + run.main.getSupportFragmentManager().getFragments());
        }
        AppRun.waitFor(() -> run.sheet(SmashingGoldenEggsResultDialog.class) != null);
        assertTrue(ListenerRun.holds(run.sheet(SmashingGoldenEggsResultDialog.class).getDialog().getWindow().getDecorView(), "玫瑰"));
    }

    @Test
    public void theHostsSecondDiceThrownSoonAfterTheFirstStaysOnHisAvatarOnceRolled() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        run.enter(live);
        View avatar = run.main.findViewById(R.id.vLiveRoomTopAvatarSvga);

        // each throw rolls on the host's avatar for six seconds, then shows the thrown face
        hostDice(run.store.live(live.id).chatroomId);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        hostDice(run.store.live(live.id).chatroomId);

        assertEquals(View.VISIBLE, avatar.getVisibility());
    }

    /** The host's dice thrown into the room's IM chat room. */
    private void hostDice(String chatroomId) {
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatroomId, null);
        message.setFromAccount(String.valueOf(run.host.wfId));
        Map<String, Object> ext = new HashMap<>();
        ext.put("actionType", "acc_game");
        ext.put("game_type", "game_touzi");
        ext.put("game_over_index", 3);
        ext.put("wf_id", String.valueOf(run.host.wfId));
        ext.put("userName", run.host.name);
        message.setRemoteExtension(ext);
        NimBus.hostSend(message);
        AppRun.settle();
    }
}
