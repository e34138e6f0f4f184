package com.velviria.feelsowarm.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.ApiAnswers;
import com.velviria.feelsowarm.base.core.mvp.BaseWarmFeelingMvpFragment;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.friends.applike.FriendsAppLive;
import com.velviria.feelsowarm.friends.dialog.DispatchRoomDialog;
import com.velviria.feelsowarm.friends.main.FriendsMainPresenter;
import com.velviria.feelsowarm.listen_component.MicSeatRulesTest;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.command.CommandBus;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import io.reactivex.Observable;
import okio.Buffer;

/**
 * The friends room (交友厅) as the app opens it: FriendsAppLive registers the friends service, the
 * dispatch hall lists lobby rooms and a tap enters one through RoomEntryManager, which shows
 * FriendsMainV2Fragment; its presenter loads the room, joins the voice/RTM/chat channels (RTC and
 * RTM are hosts that can't be had: the live service stands in; chat rooms are the NIM stand-in)
 * and fetches the seats. Then the seat rules: what a tap on a seat does for a listener and for the
 * room's compere or a manager (the chat role each claims), locking, unlocking, taking a seat,
 * removing from the mic, switching mics, a failed request; and leaving. API answers come in process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class FriendRoomTest {

    private ActivityController<MicSeatRulesTest.Host> controller;
    private MicSeatRulesTest.Host host;
    /** Each request the app sent: "METHOD path form-or-query". */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** What the room asked of the reward dialog, the voice engine and peer messages. */
    private final List<String> calls = new ArrayList<>();

    private static <T> void service(Class<T> type, Function<Method, Object> byMethod) {
        Router.getInstance().addService(type.getSimpleName(), Proxy.newProxyInstance(FriendRoomTest.class.getClassLoader(),
                new Class[]{type}, (proxy, method, args) -> {
                    Object result = byMethod.apply(method);
                    return result != null || method.getReturnType() != boolean.class ? result : Boolean.FALSE;
                }));
    }

    @Before
    public void setUp() {
        UserInfo self = new UserInfo();
        self.setId("2");
        self.setWf_id(7002);
        self.setIm_token("im-2");
        service(AccompanyService.class, m -> null);
        service(DiscoverService.class, m -> null);
        service(ListenService.class, m -> null);
        service(MsgCenterService.class, m -> m.getReturnType() == Observable.class ? Observable.just(0) : null);
        Router.getInstance().addService(UserService.class.getSimpleName(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("openRewardDialog")) calls.add("reward seat " + args[1]);
                    return method.getReturnType() == UserInfo.class ? self : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        // The voice engine joins asynchronously and reports on the command bus, as Agora's callback does.
        Router.getInstance().addService(LiveService.class.getSimpleName(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LiveService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("joinAgoraChannel")) new Handler(Looper.getMainLooper()).post(CommandBus.INSTANCE::sendSuccess);
                    if (method.getName().equals("changeRole")) calls.add("speaker " + args[0]);
                    if (method.getName().equals("leaveAndReleaseAgoraChannel")) calls.add("leave voice");
                    if (method.getName().equals("rtmLeaveChannel")) calls.add("leave rtm " + args[0]);
                    if (method.getName().equals("sendPoint2PointNewMessage")) calls.add("to " + args[0] + " " + args[1]);
                    if (method.getName().equals("sendChannelNewMessage") && args[1].toString().contains("\"type\":27,")) calls.add("entry " + args[0]);
                    Class<?> type = method.getReturnType();
                    return type == Observable.class ? Observable.just(true) : type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                }));
        new FriendsAppLive().onCreate();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MicSeatRulesTest.Host.class).setup();
        host = controller.get();
        RoomEntryManager.getInstance().setActivity(host);
        RoomEntryManager.setInterceptor(null);

        ApiAnswers.on("/live/black/check", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"is_black\":\"no\"}}");
        ApiAnswers.on("/live/agora/token", "{\"code\":200,\"data\":{\"token\":\"t1\"}}");
        ApiAnswers.on("/live/agora/v2/token", "{\"code\":200,\"data\":{\"token\":\"t2\"}}");
        // Every request is noted before ApiAnswers answers it.
        okhttp3.OkHttpClient.Builder answering = OkGo.getInstance().getOkHttpClient().newBuilder();
        answering.interceptors().add(0, chain -> {
            okhttp3.Request r = chain.request();
            Buffer body = new Buffer();
            if (r.body() != null) r.body().writeTo(body);
            String form = r.body() != null ? body.readUtf8() : r.url().encodedQuery();
            requests.add(r.method() + " " + r.url().encodedPath() + " " + URLDecoder.decode(String.valueOf(form), "UTF-8"));
            return chain.proceed(r);
        });
        OkGo.getInstance().setOkHttpClient(answering.build());
    }

    private static FriendsService friends() {
        return (FriendsService) Router.getInstance().getService(FriendsService.class.getSimpleName());
    }

    @After
    public void tearDown() {
        // a room still open is closed the app's way (event 10028), so none of it stays behind
        if (room() != null) {
            friends().closeIfFriendRoomExist();
            ApiAnswers.waitFor(() -> room() == null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        RoomEntryManager.setInterceptor(null);
        ApiAnswers.reset();
        new FriendsAppLive().onStop();
        for (Class<?> type : new Class[]{AccompanyService.class, DiscoverService.class, ListenService.class, MsgCenterService.class,
                UserService.class, LiveService.class}) {
            Router.getInstance().removeService(type.getSimpleName());
        }
    }

    private FriendsMainV2Fragment room() {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendsMainV2Fragment) return (FriendsMainV2Fragment) f;
        }
        return null;
    }

    /** The room is joined (flag set by the presenter) and its seats are drawn. */
    private void waitUntilSeated() {
        ApiAnswers.waitFor(() -> SpUtils.getInt("flagInFriendsRoom") == 1);
        ApiAnswers.waitFor(() -> seats().getAdapter() != null && seats().getChildCount() == 8);
    }

    private RecyclerView seats() {
        return room().getView().findViewById(R.id.friends_main_mic_list);
    }

    /** Taps the avatar of seat 1-8. */
    private void tapSeat(int seat) {
        seats().findViewHolderForAdapterPosition(seat - 1).itemView.findViewById(R.id.friends_main_mic_item_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> latestMenu() {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) labels.add(items.getItem(i).toString());
        return labels;
    }

    private void choose(String label) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, latestMenu().indexOf(label), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForRequest(String request) {
        try {
            ApiAnswers.waitFor(() -> requests.contains(request));
        } catch (AssertionError e) {
            throw new AssertionError(request + " not in " + requests);
        }
    }

    /** Enters room 32 the way every room list does (FriendsService), with the given room and seats. */
    private void enterRoom32(String roleFields, String seats) {
        ApiAnswers.on("/live/lobby/friend/32", "{\"code\":200,\"data\":{\"id\":32,\"theme\":\"夜聊\",\"introduction\":\"欢迎\","
                + "\"agora_channel\":\"c32\",\"chatroom_id\":\"r32\"" + roleFields + "}}");
        ApiAnswers.on("/live/lobby/upmic/list/32", "{\"code\":200,\"list\":[" + seats + "]}");
        friends().openFriendsRoomActivity(32);
        waitUntilSeated();
        // the seats are drawn empty first; every room here has 甲 on seat 1 once the list is answered
        ApiAnswers.waitFor(() -> "甲".equals(((TextView) seats().findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.friends_main_mic_item_username)).getText().toString()));
    }

    private static final String SEAT_1_OPEN = "{\"position\":1,\"user_id\":\"5\",\"wf_id\":\"7005\",\"user_name\":\"甲\",\"avatar\":\"a.png\",\"mic_status\":\"open\"}";
    private static final String SEAT_2_SELF_CLOSED = "{\"position\":2,\"user_id\":\"6\",\"wf_id\":\"7006\",\"user_name\":\"乙\",\"avatar\":\"b.png\",\"mic_status\":\"close\",\"do_by_compere\":0}";
    private static final String SEAT_4_LOCKED = "{\"position\":4,\"user_id\":\"\",\"wf_id\":\"\",\"status\":\"locked\",\"avatar\":\"c.png\"}";
    /** An answer without data ("[]"), which locking, unlocking, removing and mic switches take as done. */
    private static final String DONE = "[]";

    @Test
    public void theDispatchHallListsLobbyRoomsAndATapEntersThatFriendRoom() {
        ApiAnswers.on("/live/lobby/index", "{\"code\":200,\"data\":[{\"id\":31,\"theme\":\"派单一\"},{\"id\":32,\"theme\":\"派单二\"}]}");
        ApiAnswers.on("/live/lobby/friend/32", "{\"code\":200,\"data\":{\"id\":32,\"theme\":\"深夜派单\",\"introduction\":\"欢迎\",\"agora_channel\":\"c32\",\"chatroom_id\":\"r32\"}}");

        friends().showDispatchDialog(host);
        shadowOf(Looper.getMainLooper()).idle();
        DispatchRoomDialog hall = (DispatchRoomDialog) host.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rooms = hall.getDialog().findViewById(R.id.base_list_rv);
        ApiAnswers.waitFor(() -> rooms.getChildCount() >= 2);
        assertTrue(requests.toString(), requests.get(0).equals("GET /live/lobby/index page=1&type=sendOrder&which_page=company_more"));
        assertEquals("派单二", ((TextView) rooms.getChildAt(1).findViewById(R.id.discover_item_datingroom_title)).getText().toString());

        rooms.getChildAt(1).performClick();
        ApiAnswers.waitFor(() -> room() != null && room().getView() != null
                && "深夜派单".equals(((TextView) room().getView().findViewById(R.id.friends_main_title)).getText().toString()));
        assertEquals(32, room().getArguments().getInt("data"));
        assertTrue(hall.getDialog() == null || !hall.getDialog().isShowing());
        waitUntilSeated();
        assertTrue(requests.toString(), requests.contains("GET /live/lobby/upmic/list/32 page=1"));

        // leaving closes the room and leaves its voice and RTM channels
        room().getView().findViewById(R.id.friends_main_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ApiAnswers.waitFor(() -> room() == null);
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("leave voice", "leave rtm c32")));
        assertEquals(-1, SpUtils.getInt("flagInFriendsRoom"));
    }

    @Test
    public void aUserWithoutAVehicleIsAnnouncedOnEntering() {
        ApiAnswers.on("/good/decoration/own", "{\"code\":200,\"data\":{\"vehicle\":null}}");
        enterRoom32("", SEAT_1_OPEN);
        ApiAnswers.waitFor(() -> calls.contains("entry c32"));
    }

    @Test
    public void aUserMadeAManagerGetsTheManagersMoreButton() throws Exception {
        enterRoom32("", SEAT_1_OPEN);
        Field presenter = BaseWarmFeelingMvpFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        ((FriendsMainPresenter) presenter.get(room())).refreshRoomManagerUI("yes");
        assertEquals(View.VISIBLE, room().getView().findViewById(R.id.friends_main_more).getVisibility());
    }

    @Test
    public void aListenerRewardsTakenSeatsIsToldOfLockedOnesAndTakesTheFirstFreeSeat() {
        enterRoom32("", SEAT_1_OPEN + "," + SEAT_4_LOCKED);
        assertTrue(!requests.toString().contains("/chat/role"));

        tapSeat(1);
        ApiAnswers.waitFor(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("reward seat 1"), calls);
        tapSeat(4);
        assertEquals("该麦位已被锁定", ShadowToast.getTextOfLatestToast());

        // a free seat asks for the first free one, seat 2; a failed request shows the server's message
        ApiAnswers.on("/live/lobby/upmic/add/v2", 500, "{\"code\":500,\"msg\":\"麦位已满\"}");
        tapSeat(3);
        waitForRequest("POST /live/lobby/upmic/add/v2 lobby_id=32&position=2&is_compere=0");
        ApiAnswers.waitFor(() -> "麦位已满".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, calls.size());

        ApiAnswers.on("/live/lobby/upmic/add/v2", "{\"code\":200,\"list\":[" + SEAT_1_OPEN + "]}");
        tapSeat(3);
        ApiAnswers.waitFor(() -> "你已上麦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("reward seat 1", "speaker true"), calls);
    }

    @Test
    public void theCompereClaimsItsRoleTakesTheHostSeatAndUnlocksAndLocksSeats() {
        enterRoom32(",\"is_compere\":\"yes\"", SEAT_1_OPEN + "," + SEAT_4_LOCKED);
        waitForRequest("POST /live/lobby/friend/chat/role lobby_id=32&type=compere&manager_uid=2");

        // the seats after the compere sat down, as the room then draws them
        ApiAnswers.on("/live/lobby/upmic/add/v2", "{\"code\":200,\"list\":[{\"position\":0,\"user_id\":\"2\",\"wf_id\":\"7002\",\"mic_status\":\"open\"},"
                + SEAT_1_OPEN + "," + SEAT_4_LOCKED + "]}");
        room().getView().findViewById(R.id.friends_main_host_avatar).performClick();
        waitForRequest("POST /live/lobby/upmic/add/v2 lobby_id=32&position=0&is_compere=1");
        ApiAnswers.waitFor(() -> ShadowToast.showedToast("你已加入主持位"));
        assertTrue(calls.contains("speaker true"));

        ApiAnswers.on("/live/lobby/upmic/list/32", "{\"code\":200,\"list\":[{\"position\":0,\"user_id\":\"2\",\"wf_id\":\"7002\",\"mic_status\":\"open\"},"
                + SEAT_1_OPEN + "," + SEAT_4_LOCKED + "]}");
        ApiAnswers.on("/live/lobby/upmic/status/unlock", DONE);
        ApiAnswers.on("/live/lobby/upmic/status/lock", DONE);
        tapSeat(4);
        waitForRequest("PATCH /live/lobby/upmic/status/unlock lobby_id=32&position=4&do_by_compere=1");
        ApiAnswers.waitFor(() -> "解锁麦位成功".equals(ShadowToast.getTextOfLatestToast()));
        // the refreshed seats put the user on the host seat: no accompanying while hosting
        ApiAnswers.waitFor(() -> SpUtils.getBoolean("is_compere_up_mic"));
        assertTrue(friends().isUserFriendInCompere());

        tapSeat(1);
        assertEquals(Arrays.asList("查看资料", "打赏", "闭麦", "抱下麦", "锁麦"), latestMenu());
        choose("锁麦");
        waitForRequest("PATCH /live/lobby/upmic/status/lock lobby_id=32&position=1&do_by_compere=1");
        ApiAnswers.waitFor(() -> "锁麦成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aManagerCannotOpenAMicItsUserClosedRemovesUsersFromTheMicAndClosesAllOpenMics() {
        enterRoom32(",\"is_manager\":\"yes\"", SEAT_1_OPEN + "," + SEAT_2_SELF_CLOSED + "," + SEAT_4_LOCKED);
        waitForRequest("POST /live/lobby/friend/chat/role lobby_id=32&type=manager&manager_uid=2");

        tapSeat(2);
        assertEquals(Arrays.asList("查看资料", "打赏", "开麦", "抱下麦", "锁麦"), latestMenu());
        choose("开麦");
        assertEquals("对方闭了自己的麦", ShadowToast.getTextOfLatestToast());

        // the removed user is told with peer message 1008
        ApiAnswers.on("/live/lobby/upmic/remove", DONE);
        tapSeat(1);
        choose("抱下麦");
        waitForRequest("POST /live/lobby/upmic/remove lobby_id=32&mic_user_id=5");
        ApiAnswers.waitFor(() -> calls.stream().anyMatch(c -> c.startsWith("to 7005 ") && c.contains("\"type\":1008")));

        // only open, unlocked mics are closed; seat 2 closed itself
        ApiAnswers.on("/live/lobby/upmic/32", DONE);
        room().getView().findViewById(R.id.friends_main_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose("全麦闭麦");
        waitForRequest("PATCH /live/lobby/upmic/32 user_ids=[\"5\"]&mic_status=close&do_by_compere=1");
    }
}
