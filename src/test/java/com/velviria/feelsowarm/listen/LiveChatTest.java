package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.standin.NimBus;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.bean.BaseMessageModel;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.core.bean.reward.BaseAllChannelNoticeModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.listen.live.LiveRoomFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Store;

/**
 * Chat in a live room, from the start through the stand-ins: the listener's own message
 * goes to the room's IM chat room, another listener's message (sent through the IM stand-in)
 * shows, taps on the room raise hearts and every tenth sends a love text, and an all-channel
 * notice of another room (over the public signalling channel) runs in the danmaku bar and a tap
 * on it goes to that room; the server's racing lantern (IM) goes to every room that way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveChatTest {

    private ListenerRun run;
    private OtherApp other;

    @After
    public void tearDown() throws Exception {
        if (other != null) {
            other.logout();
        }
        if (run != null) {
            run.close();
        }
    }

    /** The room's chat history as the IM servers keep it: "text|actionType" of each message. */
    private static List<String> history(String chatroomId) {
        List<String> texts = new ArrayList<>();
        NIMClient.getService(ChatRoomService.class).pullMessageHistory(chatroomId, System.currentTimeMillis() + 1000, 100)
                .setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMessage> result, Throwable exception) {
                        for (ChatRoomMessage m : result) {
                            Map<String, Object> ext = m.getRemoteExtension();
                            texts.add(m.getContent() + "|" + (ext == null ? null : ext.get("actionType")));
                        }
                    }
                });
        AppRun.settle();
        return texts;
    }

    @Test
    public void theListenersMessageShowsInTheChatAndGoesToTheRoomsChatRoom() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        LiveRoomFragment room = run.enter(live);

        run.main.findViewById(R.id.vLiveRoomBottomMessageBtn).performClick();
        AppRun.settle();
        EditText input = run.main.findViewById(R.id.vLiveRoomInputContent);
        input.setText("主播晚上好");
        run.main.findViewById(R.id.vLiveRoomInputSend).performClick();
        AppRun.settle();

        assertEquals("", input.getText().toString());
        assertTrue(ListenerRun.holds(room.getView(), "主播晚上好"));
        assertTrue(history(run.store.live(live.id).chatroomId).contains("主播晚上好|normal"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPicturePickedFromAFileGoesToTheRoomsChatRoom() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        LiveRoomFragment room = run.enter(live);

        HostSide.more(run, "发图片");
        java.io.File picture = java.io.File.createTempFile("picture", ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ArrayList<com.bilibili.boxing.model.entity.BaseMedia> media = new ArrayList<>(Arrays.asList(new com.bilibili.boxing.model.entity.impl.ImageMedia("1", picture.getPath())));
        org.robolectric.Shadows.shadowOf(run.main).receiveResult(org.robolectric.Shadows.shadowOf(run.main).getNextStartedActivity(),
                android.app.Activity.RESULT_OK, new android.content.Intent().putParcelableArrayListExtra(com.bilibili.boxing.Boxing.EXTRA_RESULT, media));
        AppRun.settle();

        assertTrue(room.getView().findViewById(R.id.accompany_item_live_chat_img).isShown());
    }

    @Test
    public void aMessageAnotherListenerSendsShowsWithTheirName() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        Store.User nanzhi = run.other("13900000004", "南栀");
        run.signIn("小白", 0);
        LiveRoomFragment room = run.enter(live);

        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(run.store.live(live.id).chatroomId, "今晚的歌真好听");
        message.setFromAccount(String.valueOf(nanzhi.wfId));
        Map<String, Object> sender = new HashMap<>();
        sender.put("userId", nanzhi.id);
        sender.put("wf_id", nanzhi.wfId);
        sender.put("userName", nanzhi.name);
        sender.put("avatar", "");
        sender.put("role", 2);
        sender.put("actionType", "normal");
        message.setRemoteExtension(sender);
        NimBus.hostSend(message);
        AppRun.settle();

        assertTrue(ListenerRun.holds(room.getView(), "今晚的歌真好听"));
        assertTrue(ListenerRun.holds(room.getView(), "南栀"));
    }

    @Test
    public void tapsOnTheRoomRaiseHeartsAndTheTenthSendsALoveText() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", 0);
        run.enter(live);
        View touch = run.main.findViewById(R.id.vLiveRoomTouch);
        ViewGroup hearts = run.main.findViewById(R.id.vLiveRoomLoveContainer);

        for (int i = 0; i < 10; i++) {
            long t = SystemClock.uptimeMillis();
            touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
            touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 300, 600, 0));
            if (i == 0) {
                assertEquals(1, hearts.getChildCount());
            }
            Thread.sleep(160);
        }
        AppRun.settle();

        List<String> loveTexts = Arrays.asList(run.main.getResources().getStringArray(R.array.listen_love_text));
        List<String> praises = new ArrayList<>();
        for (String m : history(run.store.live(live.id).chatroomId)) {
            if (m.endsWith("|live_praise")) praises.add(m.substring(0, m.length() - "|live_praise".length()));
        }
        assertEquals(1, praises.size());
        assertTrue(loveTexts.contains(praises.get(0)));
    }

    @Test
    public void anAllChannelNoticeOfAnotherRoomRunsInTheDanmakuBar() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        Store.User nanzhi = run.other("13900000004", "南栀");
        Store.Room otherRoom = run.store.openRoom(nanzhi.id, true, null, "午后小憩", "");
        run.signIn("小白", 0);
        LiveRoomFragment room = run.enter(live);

        BaseAllChannelNoticeModel notice = new BaseAllChannelNoticeModel();
        notice.setContent("南栀在午后小憩的房间送出了");
        notice.setGift("超级火箭");
        notice.setType("live");
        notice.setData_id(String.valueOf(otherRoom.id));
        other = new OtherApp(run.run.app, nanzhi).join("wc_publish");
        other.sayIn("wc_publish", run.store.live(otherRoom.id).channelName, 9000, 1, GsonHolder.toJson(notice));

        View bar = run.main.findViewById(R.id.vLiveRoomNoticeBarContainerDanmu);
        java.lang.reflect.Field shown = bar.getClass().getDeclaredField("danmu");
        shown.setAccessible(true);
        assertEquals("南栀在午后小憩的房间送出了", ((com.velviria.feelsowarm.listen_component.bean.BaseDanmu) shown.get(bar)).getContent());
        // a tap on the running notice takes the listener into that room
        bar.performClick();
        AppRun.waitFor(() -> run.liveRoom() != null && ListenerRun.presenter(run.liveRoom()).getCurrentLiveModel() != null
                && ListenerRun.presenter(run.liveRoom()).getCurrentLiveModel().getId() == otherRoom.id);
    }

    @Test
    public void aRacingLanternTheServerSendsGoesToEveryRoomAndOnTheRoomsScreen() throws Exception {
        run = ListenerRun.start();
        Store.Room live = run.openLive("深夜电台");
        Store.User nanzhi = run.other("13900000004", "南栀");
        Store.Room otherRoom = run.store.openRoom(nanzhi.id, true, null, "午后小憩", "");
        run.signIn("小白", 0);
        run.enter(live);
        other = new OtherApp(run.run.app, nanzhi).join("wc_publish");

        // the server's lantern for the listener (system account, over IM): 南栀's room invites all
        String content = nanzhi.name + "在" + otherRoom.theme + "开启了宝箱，快来围观";
        com.netease.nimlib.sdk.msg.model.CustomNotification lantern = new com.netease.nimlib.sdk.msg.model.CustomNotification();
        lantern.setFromAccount("20000000");
        lantern.setSessionId(String.valueOf(run.me.wfId));
        lantern.setContent("{\"systemType\":\"racing_lantern\",\"options\":{\"content\":\"" + content
                + "\",\"obj_id\":\"" + otherRoom.id + "\",\"obj_type\":\"6\"}}");
        com.netease.nimlib.standin.NimBus.hostSendCustomNotification(lantern);
        AppRun.settle();

        // every room hears it as an all-channel notice of a live room; this room's screen shows it
        assertEquals(1, other.heard.size());
        BaseAllChannelNoticeModel heard = GsonHolder.fromJson(GsonHolder.fromJson(other.heard.get(0), BaseMessageModel.class).getMsg(), BaseAllChannelNoticeModel.class);
        assertEquals(content, heard.getContent());
        assertEquals("live", heard.getType());
        assertEquals(String.valueOf(otherRoom.id), heard.getData_id());
        assertTrue(String.join(",", history(run.store.live(live.id).chatroomId)), history(run.store.live(live.id).chatroomId).stream().anyMatch(m -> m.startsWith(content + "|")));
    }
}
