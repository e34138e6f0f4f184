package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.velviria.feelsowarm.AppRun;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import server.Store;

/**
 * A companion call and the companion room from the start (jobs 35-38): the signed-in user is on the
 * main screen; the other side calls through the stand-in, which rings the app by an IM push; the
 * user accepts and talks in the room; the other side's messages come through the IM chat room.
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
    public void inTheRoomTheTimeCountsAndBothSidesTalk() throws Exception {
        Activity main = onTheMainScreen(false);
        LiveRoomActivity room = run.tap(ringing(main, wan), R.id.accompany_call_accept);
        AppRun.waitFor(() -> AccompanyLiveData.getInstance().isCounting());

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
        RecyclerView list = room.findViewById(R.id.accompany_live_chat_rcv);
        assertEquals(chat.size(), list.getAdapter().getItemCount());
    }

    @Test
    public void endingEarlyClosesTheConversationAndTheUserRatesIt() throws Exception {
        Activity main = onTheMainScreen(false);
        LiveRoomActivity room = run.tap(ringing(main, wan), R.id.accompany_call_accept);
        AppRun.waitFor(() -> AccompanyLiveData.getInstance().isCounting());

        run.tap(room, R.id.accompany_live_chat_user_over);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.accompany_dialog_user_close_tips_ok).performClick();
        AppRun.waitFor(() -> room.findViewById(R.id.accompany_live_user_over_evaluate_happy) != null);
        assertEquals("over", order.status);
        assertEquals(30, wan.incomeCoin);

        run.tap(room, R.id.accompany_live_user_over_evaluate_happy);
        assertEquals("评价成功", AppRun.lastToast());
        assertEquals("happy", order.rating);
        assertEquals(1, run.store.ratings(wan.id)[0]);
    }
}
