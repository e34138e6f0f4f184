package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.accompany.applike.AccompanyAppLive;
import com.velviria.feelsowarm.accompany.ui.CallActivity;
import com.velviria.feelsowarm.accompany.ui.LiveRoomActivity;
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData;
import com.velviria.feelsowarm.accompany.util.AccompanyTimeoutManager;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.discover.applike.DiscoverAppLike;
import com.velviria.feelsowarm.live.applike.LiveAppLike;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.user.ApiRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The ringing of a companion call: a call nobody answers ends after 60 seconds (the
 * callee's screen just closes), and a call cancelled or already counting in its room before then
 * is not ended by the timer any more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccompanyTestApp.class)
public class CallTimeoutTest {

    static final String ME = "5";
    static final String COMPANION = "7";

    private OkHttpClient appClient;
    private ApiRecorder api;
    private FragmentActivity host;
    private AccompanyService service;
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** The API in process, the module's own service and ME signed in. */
    static ApiRecorder companyApi() {
        return companyApi(ME);
    }

    /** The API in process, the module's own service and the user userId signed in. */
    static ApiRecorder companyApi(String userId) {
        ApiRecorder api = new ApiRecorder().answerOthers("{\"code\":200,\"msg\":\"ok\"}")
                .answer("/live/agora/token", "{\"code\":200,\"data\":{\"token\":\"rtc\"}}")
                .answer("/live/agora/v2/token", "{\"code\":200,\"data\":{\"token\":\"rtm\"}}")
                .answer("/company/teacher/v2/" + COMPANION, "{\"code\":200,\"user_id\":\"" + COMPANION
                        + "\",\"user_name\":\"小暖\",\"price\":30,\"teacherClassify\":[],\"picture\":[]}");
        Application app = RuntimeEnvironment.getApplication();
        // the room asks for the microphone first
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the ring and the end sound play under the shadow media player (an hour long: no test gets to their end)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putString("NET_CHANNEL", "test");
        new AccompanyAppLive().onCreate();
        new DiscoverAppLike().onCreate();
        new LiveAppLike().onCreate();
        // as at the app's start: the live environment (RTM) set up; crash reports go nowhere
        ServiceRouter.getService(LiveService.class).initLiveEnvironment(app);
        Router.getInstance().addService(MainService.class.getSimpleName(), Proxy.newProxyInstance(CallTimeoutTest.class.getClassLoader(),
                new Class[]{MainService.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) false : null));
        UserInfo me = new UserInfo();
        me.setId(userId);
        me.setUser_name(ME.equals(userId) ? "小明" : "小暖");
        Router.getInstance().addService(UserService.class.getSimpleName(), Proxy.newProxyInstance(CallTimeoutTest.class.getClassLoader(),
                new Class[]{UserService.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "checkSelfByUserId":
                            return userId.equals(args[0]);
                        case "getUserInfo":
                            return me;
                        case "getUserId":
                            return userId;
                        default:
                            return method.getReturnType() == boolean.class ? (Object) true : null;
                    }
                }));
        return api;
    }

    static String conversation(String id, String status, long surplus) {
        return "{\"conversation_id\":\"" + id + "\",\"status\":\"" + status + "\",\"surplus_duration\":" + surplus
                + ",\"total_duration\":1800,\"price\":30,\"is_reorder\":\"yes\",\"user_id\":\"" + ME + "\",\"user_name\":\"小明\""
                + ",\"teacher_user_id\":\"" + COMPANION + "\",\"teacher_user_name\":\"小暖\",\"agora_room_id\":\"r" + id
                + "\",\"chatroom_id\":\"c" + id + "\"}";
    }

    /** Opens a screen as its starter would, to be closed again by closeAll. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        return screen.get();
    }

    /** Closes the screens opened, the latest first (they hold subscriptions of the app's buses). */
    static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).close();
        }
        OPENED.clear();
    }

    static void reset(OkHttpClient appClient) {
        closeAll();
        OkGo.getInstance().setOkHttpClient(appClient);
        new AccompanyAppLive().onStop();
        new DiscoverAppLike().onStop();
        new LiveAppLike().onStop();
        Router.getInstance().removeService(UserService.class.getSimpleName());
        Router.getInstance().removeService(MainService.class.getSimpleName());
        AccompanyLiveData.getInstance().resetState();
        AccompanyLiveData.getInstance().clearConversation();
    }

    @Before
    public void setUp() {
        appClient = OkGo.getInstance().getOkHttpClient();
        api = companyApi().answer("/company/conversation/v2/88", conversation("88", "not_started", 1800));
        service = ServiceRouter.getService(AccompanyService.class);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        reset(appClient);
    }

    /** Places (company call) or receives (push) call 88 and opens the call screen it starts. */
    private CallActivity ring(boolean placing) throws InterruptedException {
        closeAll();
        if (placing) {
            service.requestCompany(host, "88");
        } else {
            service.openCall(host, "88", false);
        }
        api.next("/company/conversation/v2/88");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        return open(CallActivity.class, intent);
    }

    private static String tips(CallActivity screen) {
        return ((TextView) screen.findViewById(R.id.accompany_call_tips)).getText().toString();
    }

    @Test
    public void aCallNobodyAnswersClosesTheCalleesScreenWithoutARequest() throws InterruptedException {
        // (the caller's side, which asks the server to stop dialing, is in CompanionCallJobsTest)
        CallActivity received = ring(false);
        assertEquals("正等待你开始陪伴聊天...", tips(received));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        api.assertNothingSentTo("/company/conversation/dialing");
        assertEquals("对方暂未接听，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(received.isFinishing());
    }

    @Test
    public void aCallCancelledOrCountingBeforeTheTimeoutIsNotEndedByIt() throws InterruptedException {
        CallActivity placed = ring(true);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        placed.findViewById(R.id.accompany_call_accept).performClick();
        ApiRecorder.Sent stop = api.next("/company/conversation/dialing");
        assertEquals("stop", stop.fields.get("action"));
        assertEquals("已取消请求呼叫", ShadowToast.getTextOfLatestToast());
        assertTrue(placed.isFinishing());
        ShadowToast.reset();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        api.assertNothingSentTo("/company/conversation/dialing");
        assertFalse(ShadowToast.showedToast("对方暂未接听，请稍后再试"));

        // the companion accepts; once the session counts in its room the timer has nothing to end
        CallActivity received = ring(false);
        api.answer("/company/conversation/v2/88", conversation("88", "starting", 1800));
        received.findViewById(R.id.accompany_call_accept).performClick();
        api.next("/company/conversation/start");
        assertTrue(received.isFinishing());
        Intent room = shadowOf(received).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        open(LiveRoomActivity.class, room);
        api.next("/company/conversation/v2/88");
        assertTrue(AccompanyLiveData.getInstance().isCounting());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertFalse(ShadowToast.showedToast("对方暂未接听，请稍后再试"));
        api.assertNothingSentTo("/company/conversation/dialing");
    }

    @Test
    public void aTimeoutScheduledUnderItsOwnTagEndsTheCallToo() throws InterruptedException {
        CallActivity received = ring(false);
        AccompanyTimeoutManager.getInstance().cancelTimeout(777);
        AccompanyTimeoutManager.getInstance().scheduleTimeout(778, 30_000);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("对方暂未接听，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(received.isFinishing());
    }
}
