package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.accompany.dialog.AccompanyMicControllDialog;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.mine.activity.WebViewActivity;
import com.velviria.feelsowarm.accompany.ui.CallActivity;
import com.velviria.feelsowarm.accompany.ui.LiveRoomActivity;
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData;
import com.velviria.feelsowarm.listen_component.bean.ChatModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oms.mmc.web.MMCJsCallJavaV2;
import server.Store;

/**
 * A companion call and the companion room from the start: the signed-in user is on the
 * main screen; the other side calls through the stand-in, which rings the app by an IM push; the
 * user accepts and talks in the room; the other side's messages come through the IM chat room.
 * The user's own call starts from Me › 陪伴订单, whose page asks the app through its bridge. When
 * the time is up the stand-in's assistant asks the user, by an IM message, to rate the session.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionCallJobsTest {

    private AppRun run;
    private Store.User me;
    private Store.User wan;
    private Store.Conversation order;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        CompanionSide.freshInstall(run);
        // the phone plays the ring and the end sound (an hour long: no test gets to their end)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        CompanionSide.cleanUp();
    }

    /** Signed in as the buyer (or the companion), on the main screen, with a paid order of 15 minutes between them. */
    private Activity onTheMainScreen(boolean asCompanion) throws Exception {
        wan = CompanionSide.companion(run.store, "13900000001", "晚风");
        me = run.store.createUser("13800000001", "小明", 1);
        run.store.moveCoins(me.id, 100, 0, "recharge", "充值");
        order = run.store.addConversation(me.id, wan.id, 15, 30);
        run.store.moveCoins(me.id, -30, 0, "company", "陪伴订单");
        order.paid = 30;
        run.signIn(asCompanion ? wan.phone : me.phone, null);
        return run.open("NL://main/main");
    }

    /** The other side calls through the stand-in; the app rings with the call screen. */
    private CallActivity ringing(Activity main, Store.User caller) throws Exception {
        CompanionSide.call(run, caller, "POST", "/company/conversation/dialing", "conversation_id", String.valueOf(order.id), "action", "start");
        AppRun.settle();
        CallActivity call = run.next(main);
        assertNotNull("no call screen", call);
        return call;
    }

    @Test
    public void theCompanionsCallRingsAndAcceptingStartsTheConversation() throws Exception {
        Activity main = onTheMainScreen(false);
        CallActivity call = ringing(main, wan);

        CompanionSide.look(call, "call-ringing");
        assertEquals("晚风", AppRun.text(call, R.id.accompany_call_name));
        assertEquals("正等待你开始陪伴聊天...", AppRun.text(call, R.id.accompany_call_tips));
        assertEquals(View.VISIBLE, call.findViewById(R.id.accompany_call_refuse).getVisibility());
        LiveRoomActivity room = run.tap(call, R.id.accompany_call_accept);

        assertNotNull("accepting opens the companion room", room);
        assertTrue(call.isFinishing());
        assertEquals("starting", order.status);
        assertEquals(0, run.store.openOrderCount(wan.id, true));
    }

    @Test
    public void aCallTheOrdersPagePlacesEndsUnansweredAfterSixtySeconds() throws Exception {
        Activity main = onTheMainScreen(false);
        WebViewActivity orders = run.tap(run.tap(main, R.id.mian_layout_MessageNotificationView), R.id.mine_accompany_order_container);
        WebView page = orders.findViewById(R.id.ncoin_recharge_protocol);
        ((MMCJsCallJavaV2) shadowOf(page).getJavascriptInterface("MMCWKEventClient")).postMessage(
                "{\"methodName\":\"handleRequestCompany\",\"params\":{\"conversation_id\":\"" + order.id + "\"},\"callBackID\":\"cb1\"}");
        AppRun.settle();
        CallActivity call = run.next(orders);
        assertNotNull("no call screen", call);
        CompanionSide.look(call, "call-placed");
        assertEquals("正在等待对方接受邀请…", AppRun.text(call, R.id.accompany_call_tips));
        assertEquals(me.id, order.dialer);

        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        AppRun.settle();
        assertEquals(me.id, order.dialer);
        assertFalse(call.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRun.settle();
        assertNull("the app stopped dialing", order.dialer);
        assertEquals("not_started", order.status);
        assertEquals("对方暂未接听，请稍后再试", AppRun.lastToast());
        assertTrue(call.isFinishing());
    }

    @Test
    public void inTheRoomTheTimeCountsAndBothSidesTalk() throws Exception {
        Activity main = onTheMainScreen(false);
        LiveRoomActivity room = run.tap(ringing(main, wan), R.id.accompany_call_accept);
        AppRun.waitFor(() -> AccompanyLiveData.getInstance().isCounting());

        CompanionSide.look(room, "room-user");
        assertEquals("晚风", AppRun.text(room, R.id.accompany_live_chat_teacher_name));
        assertEquals("小明", AppRun.text(room, R.id.accompany_live_chat_target_name));
        String time = AppRun.text(room, R.id.accompany_live_chat_surplus_time);
        assertTrue(time, time.startsWith("陪伴剩余 00:1"));

        String chatRoom = AccompanyLiveData.getInstance().getConversation().getChatroom_id();
        CompanionSide.say(wan, chatRoom, "你好呀，今天过得怎么样？", null);
        run.tap(room, R.id.accompany_live_chat_message);
        ((EditText) room.findViewById(R.id.accompany_live_chat_input)).setText("还不错，想找人聊聊");
        run.tap(room, R.id.accompany_live_chat_input_send);

        List<ChatModel> chat = AccompanyLiveData.getInstance().getChatModels();
        StringBuilder said = new StringBuilder();
        for (ChatModel model : chat) {
            said.append(model.getMessage().getContent()).append('|');
        }
        assertTrue(said.toString(), said.toString().contains("你好呀，今天过得怎么样？|"));
        assertTrue(said.toString(), said.toString().contains("还不错，想找人聊聊|"));
        CompanionSide.look(room, "room-chat");
        RecyclerView list = room.findViewById(R.id.accompany_live_chat_rcv);
        assertEquals(chat.size(), list.getAdapter().getItemCount());
    }

    @Test
    public void inTheRoomTheMicPanelOpensTheMicAndClosesItAgain() throws Exception {
        Activity main = onTheMainScreen(false);
        LiveRoomActivity room = run.tap(ringing(main, wan), R.id.accompany_call_accept);
        AppRun.waitFor(() -> AccompanyLiveData.getInstance().isCounting());
        LiveService live = ServiceRouter.getService(LiveService.class);
        List<String> voice = new ArrayList<>();
        Router.getInstance().addService(LiveService.class.getSimpleName(), Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{LiveService.class},
                (proxy, method, args) -> {
                    if (method.getName().endsWith("Voice")) voice.add(method.getName());
                    return method.invoke(live, args);
                }));
        for (String label : new String[]{"点击开麦", "点击闭麦"}) {
            run.tap(room, R.id.accompany_live_chat_talk);
            View panel = CompanionSide.shown(room, AccompanyMicControllDialog.class).getView();
            assertEquals(label, ((TextView) panel.findViewById(R.id.accompany_dialog_operate_wheat_state_text)).getText().toString());
            panel.findViewById(R.id.accompany_dialog_operate_wheat_state_icon).performClick();
            AppRun.settle();
            voice.add(String.valueOf(AccompanyLiveData.getInstance().isGuestTalking()));
        }
        Router.getInstance().addService(LiveService.class.getSimpleName(), live);
        assertEquals(Arrays.asList("openVoice", "true", "closeVoice", "false"), voice);
    }

    @Test
    public void theCompanionGivesARedPacketThatTheUserOpens() throws Exception {
        Activity main = onTheMainScreen(true);
        run.store.moveCoins(wan.id, 50, 0, "recharge", "充值");
        LiveRoomActivity room = run.tap(ringing(main, me), R.id.accompany_call_accept);
        AppRun.waitFor(() -> AccompanyLiveData.getInstance().isCounting());

        CompanionSide.look(room, "room-companion");
        run.tap(room, R.id.accompany_live_read_bag);
        Dialog give = ShadowDialog.getLatestDialog();
        AppRun.settle();
        assertTrue(((TextView) give.findViewById(R.id.accompany_dialog_send_red_picket_balance)).getText().toString().contains("50N币"));
        CompanionSide.look(give.getWindow().getDecorView(), "packet-give");
        ((EditText) give.findViewById(R.id.accompany_dialog_send_red_picket_amount)).setText("20");
        ((EditText) give.findViewById(R.id.accompany_dialog_send_red_picket_remark)).setText("谢谢你来聊天");
        give.findViewById(R.id.accompany_dialog_send_red_picket_send).performClick();
        AppRun.settle();

        Store.Packet packet = run.store.packet(1);
        assertNotNull("no packet given", packet);
        assertEquals(me.id, packet.toId);
        assertEquals(30, wan.coin);
        ChatModel shown = null;
        for (ChatModel model : AccompanyLiveData.getInstance().getChatModels()) {
            if (model.getItemType() == 2) {
                shown = model;
            }
        }
        assertNotNull("the packet shows in the chat", shown);
        assertEquals("1", String.valueOf(shown.getMessage().getRemoteExtension().get("red_packet_id")));

        // the user opens it in their app, which tells the room
        CompanionSide.call(run, me, "POST", "/ncoin/packet/receive/exclusive", "packet_id", "1");
        Map<String, Object> received = new HashMap<>();
        received.put("actionType", "acc_receive_red_picket");
        received.put("red_packet_id", "1");
        CompanionSide.say(me, AccompanyLiveData.getInstance().getConversation().getChatroom_id(), null, received);
        ChatModel packetItem = shown;
        CompanionSide.look(room, "room-packet");
        AppRun.waitFor(() -> Boolean.TRUE.equals(packetItem.getData1()));
        assertEquals(90, me.coin);
        assertNotNull(packet.receivedAt);
    }

    /** Time passes for both sides: the conversation's start at the stand-in moves back as the room's clock goes on. */
    private void pass(long seconds) {
        for (long i = 0; i < seconds; i++) {
            order.startedAt = order.startedAt.minusSeconds(1);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void withAMinuteLeftTheUserExtendsAndWhenTheTimeIsUpRatesFromTheReminder() throws Exception {
        Activity main = onTheMainScreen(false);
        order.minutes = 2; // a short order: the offer of more time comes at a minute left
        LiveRoomActivity room = run.tap(ringing(main, wan), R.id.accompany_call_accept);
        AppRun.waitFor(() -> AccompanyLiveData.getInstance().isCounting());

        // (the room's clock, not a count fixed at its start: on a busy machine it may lag a second)
        for (int i = 0; i < 200 && AccompanyLiveData.getInstance().getSurplusDuration() > 60; i++) {
            pass(1);
        }
        AppRun.settle();
        SimpleTextView go = SessionTimerTest.popupView(room, R.id.accompany_dialog_continue_time_go);
        assertNotNull("more time offered", go);
        assertEquals("晚风", ((TextView) SessionTimerTest.popupView(room, R.id.accompany_dialog_continue_time_name)).getText().toString());
        CompanionSide.look(go.getRootView(), "extend-offer");
        go.performClick();
        AppRun.settle();
        assertEquals(17, order.minutes);
        assertEquals(60, order.paid);
        assertEquals(40, me.coin);
        String time = AppRun.text(room, R.id.accompany_live_chat_surplus_time);
        assertTrue(time, time.matches("陪伴剩余 00:1[56]:\\d\\d"));
        CompanionSide.look(room, "extended");

        // the time runs out: the room closes the conversation, and the user's assistant asks for a rating
        for (int i = 0; i < 1200 && AccompanyLiveData.getInstance().isCounting(); i++) {
            pass(1);
        }
        AppRun.waitFor(() -> room.findViewById(R.id.accompany_live_user_over_evaluate_happy) != null);
        assertEquals("over", order.status);
        assertEquals(60, wan.incomeCoin);
        AppRun.settle();
        List<Notification> shown = shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("为本次陪伴评价", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        shown.get(0).contentIntent.send();
        AppRun.settle();
        View happy = SessionTimerTest.popupView(main, R.id.accompany_live_user_over_evaluate_happy);
        CompanionSide.look(happy.getRootView(), "rate-reminder");
        happy.performClick();
        AppRun.settle();
        assertEquals("评价成功", AppRun.lastToast());
        assertEquals("happy", order.rating);
    }

    @Test
    public void endingEarlyClosesTheConversationAndTheUserComplainsAndRatesIt() throws Exception {
        Activity main = onTheMainScreen(false);
        LiveRoomActivity room = run.tap(ringing(main, wan), R.id.accompany_call_accept);
        AppRun.waitFor(() -> AccompanyLiveData.getInstance().isCounting());

        run.tap(room, R.id.accompany_live_chat_user_over);
        Dialog confirm = ShadowDialog.getLatestDialog();
        CompanionSide.look(confirm.getWindow().getDecorView(), "end-confirm");
        confirm.findViewById(R.id.accompany_dialog_user_close_tips_ok).performClick();
        AppRun.waitFor(() -> room.findViewById(R.id.accompany_live_user_over_evaluate_happy) != null);
        assertEquals("over", order.status);
        assertEquals(30, wan.incomeCoin);

        CompanionSide.look(room, "over-user");
        run.tap(room, R.id.accompany_live_user_over_evaluate_complain);
        EditText words = SessionTimerTest.popupView(room, R.id.accompany_complain_content);
        words.setText("一直不说话");
        CompanionSide.look(words.getRootView(), "complain");
        SessionTimerTest.popupView(room, R.id.accompany_complain_submit).performClick();
        AppRun.settle();
        assertEquals("提交成功", AppRun.lastToast());
        assertNull(SessionTimerTest.popupView(room, R.id.accompany_complain_content));
        assertEquals("一直不说话", order.complaints.get(0).get("details"));
        assertEquals(me.id, order.complaints.get(0).get("user_id"));

        run.tap(room, R.id.accompany_live_user_over_evaluate_happy);
        assertEquals("评价成功", AppRun.lastToast());
        assertEquals("happy", order.rating);
        assertEquals(1, run.store.ratings(wan.id)[0]);
    }
}
