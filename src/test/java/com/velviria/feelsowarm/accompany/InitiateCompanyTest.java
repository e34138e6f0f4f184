package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.ApiAnswers;
import com.velviria.feelsowarm.accompany.activity.InitiateCompanyActivity;
import com.velviria.feelsowarm.accompany.ui.LiveRoomActivity;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.UsedTimeUtils;
import com.velviria.feelsowarm.base.view.BuyGunDialog;
import com.velviria.feelsowarm.listen.live.LiveRoomIProtocol;
import com.velviria.feelsowarm.listen.live.LiveRoomPresenter;
import com.velviria.feelsowarm.listen.live.LiveRoomRtmMsgHandle;
import com.velviria.feelsowarm.listen_component.bean.ChatRoomModel;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.feelsowarm.user.ApiRecorder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Asking for a companion from inside live room 42: the initiate screen, opened from the
 * room for its result, takes a duration and a price within the server's bounds and sponsors the
 * request; in the room the pending request shows the dialing icon, whose popup lets its sponsor
 * cancel it and another member join it (the balance permitting), which tells the room's channel
 * (message 1010) and takes the one who joined into the companion room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccompanyTestApp.class)
public class InitiateCompanyTest {

    private static final String PENDING = "{\"id\":61,\"wfId\":7007,\"user_id\":\"7\",\"user_name\":\"小暖\",\"gender\":2,"
            + "\"avatar\":\"\",\"past_time\":0,\"server_time\":\"\"}";
    private static final String SPONSOR = "{\"id\":61,\"user_id\":\"7\",\"user_name\":\"小暖\",\"company_price\":200,"
            + "\"company_duration\":30,\"serve_introduction\":\"陪你聊聊天\",\"picture\":[{\"url\":\"\"}]}";

    private final OkHttpClient appClient = OkGo.getInstance().getOkHttpClient();
    private ApiRecorder api;
    private FragmentActivity host;
    private LiveRoomRtmMsgHandle handle;
    /** What the room asked of its view, and the messages it sent on its channel. */
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        EventBusUtils.unregister(this);
        RoomEntryManager.getInstance().setActivity(null);
        CallTimeoutTest.reset(appClient);
    }

    /** Signs in as user and opens live room 42's companion part: its presenter, view and message handling. */
    private LiveRoomPresenter enterLiveRoom(String user) {
        api = CallTimeoutTest.companyApi(user).answer("/company/linkmic/sponsor", PENDING)
                .answer("/company/linkmic/sponsor/61", SPONSOR);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveService live = ServiceRouter.getService(LiveService.class);
        live.saveLinkMicWord("陪聊连线");
        Router.getInstance().addService(LiveService.class.getSimpleName(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LiveService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendChannelNewMessage")) calls.add("channel " + args[0] + " " + args[1]);
                    try {
                        return method.invoke(live, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        LiveRoomIProtocol.View view = (LiveRoomIProtocol.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LiveRoomIProtocol.View.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getContext")) return (Context) host;
                    if (method.getName().startsWith("set") && args != null) calls.add(method.getName() + " " + args[0]);
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
        UsedTimeUtils.start("live_enter");
        LiveRoomPresenter presenter = new LiveRoomPresenter(view);
        LiveModel room = new LiveModel();
        room.setId(42);
        room.setRoomId("r42");
        presenter.setLiveModel(room);
        handle = new LiveRoomRtmMsgHandle(presenter, view, null);
        EventBusUtils.register(this);
        RoomEntryManager.getInstance().setActivity(host);
        RoomEntryManager.setInterceptor(null);
        presenter.initCompanyChatPresenter(false, "42", "live");
        return presenter;
    }

    /** The room page hands the app's events to its message handling. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageAction(EventMessage event) {
        handle.handleEventBus(event);
    }

    /** The room finds the pending request, shows the dialing icon and opens its popup. */
    private DialogFragment openPendingRequest(LiveRoomPresenter room) throws InterruptedException {
        room.refreshRelevantIcon();
        api.next("/company/linkmic/sponsor");
        assertTrue(calls.toString(), calls.contains("setDialingIconVisible true"));
        room.showCompanionInfoDialog(host, 0);
        shadowOf(Looper.getMainLooper()).idle();
        api.next("/company/linkmic/sponsor/61");
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("CompanionInfoDialogFragment");
    }

    private static String text(DialogFragment popup, int id) {
        return ((TextView) popup.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theSponsorAsksWithinTheBoundsAndMayCancelTheRequest() throws InterruptedException {
        LiveRoomPresenter room = enterLiveRoom(CallTimeoutTest.COMPANION);
        api.answer("/company/linkmic/config", "{\"min_duration\":15,\"max_duration\":60,\"min_price\":100,\"max_price\":1000}")
                .answer("/company/linkmic/v2/sponsor", "{\"id\":61,\"user_id\":\"7\",\"obj_id\":\"42\",\"obj_type\":\"live\","
                        + "\"company_duration\":30,\"company_price\":200,\"serve_introduction\":\"陪你聊聊天\",\"server_time\":\"\"}");
        // the room's initiate icon opens the screen for its result
        Fragment page = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(page, "room").commitNow();
        ServiceRouter.getService(AccompanyService.class).openInitiateCompanyActivity(page, "live", "42", "42");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode & 0xffff);
        InitiateCompanyActivity screen = CallTimeoutTest.open(InitiateCompanyActivity.class, started.intent);
        api.next("/company/linkmic/config");
        EditText duration = screen.findViewById(R.id.etDuration);
        EditText price = screen.findViewById(R.id.etPrice);
        assertEquals("15-60", duration.getHint().toString());
        assertEquals("100-1000", price.getHint().toString());

        duration.setText("61");
        price.setText("200");
        ((EditText) screen.findViewById(R.id.etDescription)).setText("陪你聊聊天");
        screen.findViewById(R.id.vCreateCompanyChat).performClick();
        assertEquals("请正确填写陪伴时长,15 - 60分钟", ShadowToast.getTextOfLatestToast());
        api.assertNothingSentTo("/company/linkmic/v2/sponsor");

        duration.setText("60");
        screen.findViewById(R.id.vCreateCompanyChat).performClick();
        ApiRecorder.Sent sponsor = api.next("/company/linkmic/v2/sponsor");
        assertEquals("42", sponsor.fields.get("obj_id"));
        assertEquals("live", sponsor.fields.get("obj_type"));
        assertEquals("60", sponsor.fields.get("company_duration"));
        assertEquals("200", sponsor.fields.get("company_price"));
        assertEquals("陪你聊聊天", sponsor.fields.get("serve_introduction"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(61, ((ChatRoomModel) shadowOf(screen).getResultIntent().getSerializableExtra("chatRoom")).getId());

        // the sponsor's own request offers a cancel; the room's channel is told
        DialogFragment popup = openPendingRequest(room);
        assertEquals("取消连线", text(popup, R.id.vJoinChatting));
        assertEquals("正在等待Ta加入陪聊...", text(popup, R.id.vWaitingTips));
        api.answer("/company/linkmic/cancel", "true");
        popup.getView().findViewById(R.id.vJoinChatting).performClick();
        assertEquals("61", api.next("/company/linkmic/cancel").fields.get("id"));
        ApiAnswers.waitFor(() -> ShadowToast.showedToast("取消陪聊成功"));
        assertFalse(popup.isAdded());
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("channel r42 ") && c.contains("\"type\":1010")));
    }

    @Test
    public void anotherMemberJoinsWhenTheBalanceAllowsAndIsTakenIntoTheCompanionRoom() throws InterruptedException {
        LiveRoomPresenter room = enterLiveRoom(CallTimeoutTest.ME);
        DialogFragment popup = openPendingRequest(room);
        assertEquals("小暖", text(popup, R.id.vCompanionName));
        assertEquals("200N币", text(popup, R.id.tvPrice));
        assertEquals("/30分钟", text(popup, R.id.vDuration));
        assertEquals("对方正在等待你加入陪聊...", text(popup, R.id.vWaitingTips));
        assertEquals("加入陪聊", text(popup, R.id.vJoinChatting));

        // a balance below the price offers the recharge instead
        api.answer("/ncoin/balance", "{\"code\":200,\"coin\":199}");
        popup.getView().findViewById(R.id.vJoinChatting).performClick();
        api.next("/ncoin/balance");
        ApiAnswers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BuyGunDialog);
        api.assertNothingSentTo("/company/linkmic/join");

        api.answer("/ncoin/balance", "{\"code\":200,\"coin\":200}")
                .answer("/company/linkmic/join", "{\"code\":200,\"conversation\":{\"id\":\"88\",\"conversation_id\":\"88\"}}")
                .answer("/company/conversation/v2/88", CallTimeoutTest.conversation("88", "starting", 1800));
        popup.getView().findViewById(R.id.vJoinChatting).performClick();
        api.next("/ncoin/balance");
        assertEquals("61", api.next("/company/linkmic/join").fields.get("id"));
        assertEquals("陪聊连线成功", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isAdded());
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("channel r42 ") && c.contains("\"type\":1010")));
        api.next("/company/conversation/v2/88");
        Intent companionRoom = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), companionRoom.getComponent().getClassName());
    }
}
