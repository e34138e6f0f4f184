package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.UsedTimeUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.live.LiveRoomIProtocol;
import com.velviria.feelsowarm.listen.live.LiveRoomPresenter;
import com.velviria.feelsowarm.listen.live.LiveRoomRtmMsgHandle;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.feelsowarm.service.user.UserService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The live room's presenter over its data source (the room API, /live/...): a room that is not
 * live is refused with "该直播已结束", and the mic queue it fetches lights the queue dot and tells
 * the room how many are queued (channel message 14); the room's popularity and online count
 * follow the members coming and going.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListenTestApp.class)
public class LiveRoomPresenterTest {

    /** path -> JSON answered by the API host. */
    private final Map<String, String> api = new TreeMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> viewCalls = new ArrayList<>();
    private final List<String> channelMessages = new ArrayList<>();
    private OkHttpClient previousClient;

    @Before
    public void setUp() {
        previousClient = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String path = request.url().encodedPath();
            requests.add(request.method() + " " + path + (request.url().query() == null ? "" : "?" + request.url().query()));
            String body = api.get(path);
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(body == null ? 404 : 200).message("")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body == null ? "{}" : body))
                    .build();
        }).build());

        UserInfo me = new UserInfo();
        me.setId("900");
        Router.getInstance().addService(UserService.class.getSimpleName(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserService.class}, (proxy, method, args) -> method.getReturnType() == UserInfo.class ? me
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Router.getInstance().addService(LiveService.class.getSimpleName(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LiveService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendChannelNewMessage")) {
                        channelMessages.add((String) args[1]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
    }

    @After
    public void tearDown() {
        OkGo.getInstance().setOkHttpClient(previousClient);
        Router.getInstance().removeService(UserService.class.getSimpleName());
        Router.getInstance().removeService(LiveService.class.getSimpleName());
    }

    private LiveRoomIProtocol.View view;

    private LiveRoomPresenter presenter() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        view = (LiveRoomIProtocol.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LiveRoomIProtocol.View.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getContext")) {
                        return (Context) activity;
                    }
                    if (args != null && args.length == 1) {
                        viewCalls.add(method.getName() + ":" + args[0]);
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
        // The room fragment starts the entry clock in onCreate, before it builds the presenter.
        UsedTimeUtils.start("live_enter");
        return new LiveRoomPresenter(view);
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRoomThatIsNotLiveIsRefusedAsEnded() throws InterruptedException {
        api.put("/live/view/42", "{\"id\":42,\"type\":\"mortal\",\"user_id\":\"7\"}");
        LiveRoomPresenter presenter = presenter();

        presenter.initLiveRoom(false, "42");
        waitFor(() -> viewCalls.contains("showErrorDialog:该直播已结束"));

        assertTrue(requests.contains("GET /live/view/42"));
        assertTrue(viewCalls.toString(), viewCalls.contains("showErrorDialog:该直播已结束"));
    }

    @Test
    public void theMicQueueLightsTheDotAndTellsTheRoomItsSize() throws InterruptedException {
        api.put("/live/view/42", "{\"id\":42,\"type\":\"mortal\"}");
        api.put("/live/mic/list/42", "{\"count\":2,\"list\":[{\"wf_id\":\"11\",\"user_name\":\"甲\"},{\"wf_id\":\"12\",\"user_name\":\"乙\"}]}");
        LiveRoomPresenter presenter = presenter();
        presenter.initLiveRoom(false, "42");
        waitFor(() -> viewCalls.contains("showErrorDialog:该直播已结束"));

        presenter.requestPaiMaiList(true);
        waitFor(() -> !channelMessages.isEmpty());

        assertTrue(requests.contains("GET /live/mic/list/42?page=1"));
        assertTrue(viewCalls.contains("showOrHidePaiMaiRed:true"));
        assertEquals(1, channelMessages.size());
        assertTrue(channelMessages.get(0), channelMessages.get(0).contains("\"type\":14"));
        assertTrue(channelMessages.get(0), channelMessages.get(0).contains("\"msg\":\"2\""));
    }

    @Test
    public void popularityAndOnlineCountFollowMembersComingAndGoing() {
        LiveRoomPresenter presenter = presenter();
        LiveModel room = new LiveModel();
        room.setId(43);
        LiveModel.ExtendBean extend = new LiveModel.ExtendBean();
        extend.setListenedNum(10);
        extend.setJoinBase(2);
        room.setExtend(extend);
        presenter.setLiveModel(room);
        LiveRoomRtmMsgHandle handle = new LiveRoomRtmMsgHandle(presenter, view, null);

        handle.handleEventBus(new EventMessage(10018, 5));
        handle.handleEventBus(new EventMessage(10019));
        handle.handleEventBus(new EventMessage(10020));

        assertEquals(Arrays.asList("setOnlineNumber:人气35   在线15", "setOnlineNumber:人气37   在线18", "setOnlineNumber:人气37   在线15"),
                onlineNumbers());
    }

    private List<String> onlineNumbers() {
        List<String> shown = new ArrayList<>();
        for (String call : viewCalls) {
            if (call.startsWith("setOnlineNumber:")) {
                shown.add(call);
            }
        }
        return shown;
    }
}
