package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.velviria.feelsowarm.accompany.ui.LiveRoomActivity;
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.listen_component.bean.ChatModel;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.user.ApiRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Red packets in a companion room: the companion's send dialog wants an amount that is
 * neither empty nor 0 and within the balance, and gives the packet for the conversation to its
 * guest (without a remark it carries the default blessing); the guest opens a packet that is not
 * taken yet and then sees its amount, or the server's reason when opening fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccompanyTestApp.class)
public class RedPacketTest {

    private final OkHttpClient appClient = OkGo.getInstance().getOkHttpClient();
    private ApiRecorder api;

    @After
    public void tearDown() {
        CallTimeoutTest.reset(appClient);
    }

    /** Enters running conversation 88 signed in as user, as its companion (owner) or guest. */
    private LiveRoomActivity enterRoom(String user, boolean owner) throws InterruptedException {
        api = CallTimeoutTest.companyApi(user)
                .answer("/company/conversation/v2/88", CallTimeoutTest.conversation("88", "starting", 1800));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServiceRouter.getService(AccompanyService.class).openAccompanyLiveActivity(host, owner, -3, "88");
        Intent intent = shadowOf(host).getNextStartedActivity();
        LiveRoomActivity room = CallTimeoutTest.open(LiveRoomActivity.class, intent);
        api.next("/company/conversation/v2/88");
        return room;
    }

    @Test
    public void theCompanionGivesAnAmountWithinTheBalanceToTheGuest() throws InterruptedException {
        LiveRoomActivity room = enterRoom(CallTimeoutTest.COMPANION, true);
        api.answer("/ncoin/balance", "{\"code\":200,\"coin\":50}")
                .answer("/ncoin/packet/give/exclusive", "{\"code\":200,\"packet_id\":\"301\",\"coin\":\"7\",\"word\":\"恭喜发财，大吉大利\"}");
        room.findViewById(R.id.accompany_live_read_bag).performClick();
        api.next("/ncoin/balance");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("余额: 50N币", ((TextView) dialog.findViewById(R.id.accompany_dialog_send_red_picket_balance)).getText().toString());
        EditText amount = dialog.findViewById(R.id.accompany_dialog_send_red_picket_amount);
        View send = dialog.findViewById(R.id.accompany_dialog_send_red_picket_send);

        String[][] refused = {{"", "请输入红包金额"}, {"51", "N币余额不足"}, {"0", "红包金额不能为0"}};
        for (String[] amountAndToast : refused) {
            amount.setText(amountAndToast[0]);
            send.performClick();
            assertEquals(amountAndToast[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        api.assertNothingSentTo("/ncoin/packet/give/exclusive");

        amount.setText("007");
        send.performClick();
        ApiRecorder.Sent packet = api.next("/ncoin/packet/give/exclusive");
        assertEquals("7", packet.fields.get("coin"));
        assertEquals("恭喜发财，大吉大利", packet.fields.get("word"));
        assertEquals("88", packet.fields.get("obj_id"));
        assertEquals("12", packet.fields.get("obj_type"));
        assertEquals(CallTimeoutTest.ME, packet.fields.get("to_user_id"));
        assertEquals(CallTimeoutTest.COMPANION, packet.fields.get("user_id"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theGuestOpensTheCompanionsPacketAndThenSeesItsAmount() throws InterruptedException {
        LiveRoomActivity room = enterRoom(CallTimeoutTest.ME, false);
        api.answer("/ncoin/packet", "{\"code\":200,\"packet_id\":\"301\",\"coin\":\"7\",\"word\":\"多聊聊\",\"status\":\"unreceived\"}")
                .answer("/ncoin/packet/receive/exclusive", "{\"code\":200,\"status\":\"expired\",\"msg\":\"红包已过期\"}");
        // the companion's packet arrives in the room's chat
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage("c88", null);
        Map<String, Object> extension = new HashMap<>();
        extension.put("actionType", "acc_red_picket");
        extension.put("red_packet_id", "301");
        extension.put("redPicketRemark", "多聊聊");
        extension.put("userName", "小暖");
        message.setRemoteExtension(extension);
        AccompanyLiveData.getInstance().createMessageCallback().handleMessage(new ChatModel(message, CallTimeoutTest.ME));

        RecyclerView chat = room.findViewById(R.id.accompany_live_chat_rcv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) chat.getAdapter();
        int position = adapter.getItemCount() - 1;
        adapter.getOnItemClickListener().onItemClick(adapter, chat, position);
        api.next("/ncoin/packet");
        assertEquals("小暖", SessionTimerTest.<TextView>popupView(room, R.id.accompany_dialog_red_picket_name).getText().toString());
        assertEquals("发了一个红包", SessionTimerTest.<TextView>popupView(room, R.id.accompany_dialog_red_picket_tips).getText().toString());
        assertNull(SessionTimerTest.popupView(room, R.id.accompany_dialog_red_picket_amount));

        View open = SessionTimerTest.popupView(room, R.id.accompany_dialog_red_picket_open);
        open.performClick();
        assertEquals("301", api.next("/ncoin/packet/receive/exclusive").fields.get("packet_id"));
        assertEquals("红包已过期", ShadowToast.getTextOfLatestToast());
        assertTrue(open.isShown());

        api.answer("/ncoin/packet/receive/exclusive", "{\"code\":200,\"status\":\"received\"}");
        open.performClick();
        api.next("/ncoin/packet/receive/exclusive");
        assertFalse(open.isShown());
        assertEquals("7N币", SessionTimerTest.<TextView>popupView(room, R.id.accompany_dialog_red_picket_amount).getText().toString());
        assertEquals("已存入账户，仅用于打赏", SessionTimerTest.<TextView>popupView(room, R.id.accompany_dialog_red_picket_bottom_tip).getText().toString());
        assertEquals(Boolean.TRUE, AccompanyLiveData.getInstance().getChatModels().get(position).getData1());
    }
}
