package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.accompany.ui.LiveRoomActivity;
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.user.ApiRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The clock of a companion room as the guest sees it: the time left counts down from the
 * conversation's surplus, with a minute left the guest is offered to extend (one or two unit
 * prices, the balance permitting), an extension orders more minutes and the clock goes on from the
 * new surplus (the time-up is in CompanionCallJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccompanyTestApp.class)
public class SessionTimerTest {

    private OkHttpClient appClient;
    private ApiRecorder api;
    private FragmentActivity host;

    @Before
    public void setUp() {
        appClient = OkGo.getInstance().getOkHttpClient();
        api = CallTimeoutTest.companyApi()
                .answer("/company/conversation/v2/88", CallTimeoutTest.conversation("88", "starting", 65))
                .answer("/ncoin/balance", "{\"code\":200,\"coin\":50}");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        CallTimeoutTest.reset(appClient);
    }

    /** Enters room 88 as its guest, the way the app re-enters a running conversation. */
    private LiveRoomActivity enterRoom() throws InterruptedException {
        ServiceRouter.getService(AccompanyService.class).openAccompanyLiveActivity(host, false, -3, "88");
        Intent intent = shadowOf(host).getNextStartedActivity();
        LiveRoomActivity room = CallTimeoutTest.open(LiveRoomActivity.class, intent);
        api.next("/company/conversation/v2/88");
        return room;
    }

    private static String timeLeft(Activity room) {
        return ((TextView) room.findViewById(R.id.accompany_live_chat_surplus_time)).getText().toString();
    }

    /** A view of the popup windows on screen, the latest first. */
    @SuppressWarnings("unchecked")
    static <T extends View> T popupView(Activity activity, int id) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) return (T) view;
        }
        return null;
    }

    @Test
    public void withAMinuteLeftTheGuestMayExtendAsTheBalanceAllows() throws InterruptedException {
        LiveRoomActivity room = enterRoom();
        assertEquals("陪伴剩余 00:01:05", timeLeft(room));
        assertTrue(AccompanyLiveData.getInstance().isCounting());

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("陪伴剩余 60秒", timeLeft(room));
        api.next("/ncoin/balance");
        SimpleTextView go = popupView(room, R.id.accompany_dialog_continue_time_go);
        assertNotNull("extension offered", go);
        // balance 50: one unit price (30) is within it, two (60) are not
        assertEquals("续时", go.getText());
        popupView(room, R.id.accompany_dialog_continue_time_price_60).performClick();
        assertEquals("余额不足，请先充值", go.getText());
        assertFalse(go.isEnabled());
        popupView(room, R.id.accompany_dialog_continue_time_price_30).performClick();
        assertTrue(go.isEnabled());

        // the server adds the minutes ordered to the conversation
        String extended = CallTimeoutTest.conversation("88", "starting", 1000);
        api.answer("/company/teacher/v3/order", "{\"code\":200,\"conversation\":" + extended + "}")
                .answer("/company/conversation/v2/88", extended);
        go.performClick();
        ApiRecorder.Sent order = api.next("/company/teacher/v3/order");
        assertEquals("88", order.fields.get("conversation_id"));
        assertEquals(CallTimeoutTest.COMPANION, order.fields.get("teacher_user_id"));
        assertEquals("15", order.fields.get("duration"));
        assertNull(popupView(room, R.id.accompany_dialog_continue_time_go));
        // (a second may pass while the answers come in on a busy machine)
        assertTrue(timeLeft(room), timeLeft(room).matches("陪伴剩余 00:16:(40|39)"));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(timeLeft(room), timeLeft(room).matches("陪伴剩余 00:15:(40|39)"));
    }
}
