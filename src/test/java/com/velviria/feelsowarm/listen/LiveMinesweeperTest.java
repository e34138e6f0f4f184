package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.listen_component.dialog.MinesweeperOpenDialog;
import com.velviria.feelsowarm.listen_component.dialog.MinesweeperResultDialog;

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
 * Minesweeper in a live room, from the start through the IM stand-in: the host sets the
 * mine (more › 扫雷), the room hears the game start, the host opens it and the room hears the
 * result; a listener's room shows the game running and then the host's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveMinesweeperTest {

    private ListenerRun run;

    @After
    public void tearDown() throws Exception {
        SpUtils.remove("game_text");
        if (run != null) {
            run.close();
        }
    }

    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The texts the room's IM chat room keeps (the game's notices; its game messages skip the history). */
    private static List<String> texts(String chatroomId) {
        List<String> found = new ArrayList<>();
        NIMClient.getService(ChatRoomService.class).pullMessageHistory(chatroomId, 0, 100)
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<List<ChatRoomMessage>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMessage> result, Throwable exception) {
                        for (ChatRoomMessage m : result) {
                            found.add(m.getContent());
                        }
                    }
                });
        AppRun.settle();
        return found;
    }

    @Test
    public void theHostSetsTheMineTheRoomPlaysAndTheHostOpensItForAll() throws Exception {
        run = ListenerRun.start();
        run.signInAsHost();
        Store.Room live = run.openLive("深夜电台");
        run.enter(live);
        String chatroom = run.store.live(live.id).chatroomId;

        HostSide.more(run, "扫雷");
        PopupWindow input = popup();
        input.getContentView().findViewById(R.id.dialog_game_start).performClick();
        AppRun.settle();
        assertTrue(input.isShowing());
        ((EditText) input.getContentView().findViewById(R.id.dialog_game_content)).setText("唱一首歌");
        input.getContentView().findViewById(R.id.dialog_game_start).performClick();
        AppRun.settle();

        TextView playing = run.main.findViewById(R.id.vLiveRoomTopSaoLeiing);
        assertTrue(playing.isShown());
        assertEquals("扫雷进行中", playing.getText().toString());
        assertTrue(texts(chatroom).contains("已设置好地雷数字，扫雷立即开始！"));
        assertEquals("唱一首歌", SpUtils.getString("game_text"));

        // the host opens it: the room hears the mine and sees the result
        playing.performClick();
        AppRun.settle();
        PopupWindow open = popup();
        assertTrue(open instanceof MinesweeperOpenDialog);
        assertEquals("唱一首歌", ((TextView) open.getContentView().findViewById(R.id.dialog_game_content)).getText().toString());
        open.getContentView().findViewById(R.id.dialog_game_open).performClick();
        AppRun.settle();

        assertTrue(texts(chatroom).contains("公布地雷数字为：唱一首歌"));
        assertFalse(playing.isShown());
        assertTrue(popup() instanceof MinesweeperResultDialog);
        assertTrue(ListenerRun.holds(popup().getContentView(), "唱一首歌"));
        assertEquals("", SpUtils.getString("game_text"));
    }

    /** A game message of the host's app into the room's IM chat room. */
    private void hostGame(String chatroomId, String gameType, String text) {
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(chatroomId, null);
        message.setFromAccount(String.valueOf(run.host.wfId));
        Map<String, Object> ext = new HashMap<>();
        ext.put("actionType", "acc_game");
        ext.put("game_type", gameType);
        if (text != null) {
            ext.put("game_text", text);
        }
        ext.put("userName", run.host.name);
        message.setRemoteExtension(ext);
        NimBus.hostSend(message);
        AppRun.settle();
    }

    @Test
    public void aListenersRoomShowsTheGameRunningAndThenTheHostsResult() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        run.enter(live);
        String chatroom = run.store.live(live.id).chatroomId;

        hostGame(chatroom, "game_saolei_start", null);
        TextView playing = run.main.findViewById(R.id.vLiveRoomTopSaoLeiing);
        assertTrue(playing.isShown());
        assertEquals("扫雷进行中…", playing.getText().toString());
        assertFalse(playing.isClickable());

        hostGame(chatroom, "game_saolei_end", "唱一首歌");
        assertFalse(playing.isShown());
        PopupWindow result = popup();
        assertTrue(result instanceof MinesweeperResultDialog);
        assertTrue(ListenerRun.holds(result.getContentView(), "唱一首歌"));
    }
}
