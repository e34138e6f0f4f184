package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.ApiAnswers;
import com.velviria.feelsowarm.accompany.fragment.AccompanyLiveOverFragment;
import com.velviria.feelsowarm.accompany.fragment.AccompanyLiveUserOverFragment;
import com.velviria.feelsowarm.accompany.ui.LiveRoomActivity;
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.main.navigation.ActionRouter;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.user.ApiRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The end of a companion session: the guest who ends it early gets the over page, which
 * keeps the guest until the paid session is rated and offers a complaint; the companion gets its
 * own over page when the guest leaves; a rating push opens the rating popup, which rates the
 * session or opens the complaint on top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccompanyTestApp.class)
public class SessionEndTest {

    private final OkHttpClient appClient = OkGo.getInstance().getOkHttpClient();
    private ApiRecorder api;
    private FragmentActivity host;

    @After
    public void tearDown() {
        CallTimeoutTest.reset(appClient);
    }

    /** Signs in as user and enters running conversation 88 as its companion (owner) or guest. */
    private LiveRoomActivity enterRoom(String user, boolean owner) throws InterruptedException {
        // the close answers without data (a Void result: Gson on the JVM cannot build a Void)
        return enterRoom(user, owner, 1800, "[]");
    }

    /** As above, with surplus seconds left and the close answered with close (null: HTTP 404). */
    private LiveRoomActivity enterRoom(String user, boolean owner, long surplus, String close) throws InterruptedException {
        api = CallTimeoutTest.companyApi(user)
                .answer("/company/conversation/v2/88", CallTimeoutTest.conversation("88", "starting", surplus))
                .answer("/company/conversation/v2/close", close);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServiceRouter.getService(AccompanyService.class).openAccompanyLiveActivity(host, owner, -3, "88");
        Intent intent = shadowOf(host).getNextStartedActivity();
        LiveRoomActivity room = CallTimeoutTest.open(LiveRoomActivity.class, intent);
        api.next("/company/conversation/v2/88");
        return room;
    }

    private static View overPage(FragmentActivity room, Class<? extends Fragment> type) {
        ApiAnswers.waitFor(() -> room.getSupportFragmentManager().findFragmentByTag(type.getName()) != null);
        return room.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    @Test
    public void theGuestWhoEndsEarlyMustRateBeforeLeavingAndMayComplain() throws InterruptedException {
        LiveRoomActivity room = enterRoom(CallTimeoutTest.ME, false);
        room.findViewById(R.id.accompany_live_chat_user_over).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accompany_dialog_user_close_tips_ok).performClick();
        assertEquals("88", api.next("/company/conversation/v2/close").fields.get("conversation_id"));
        View page = overPage(room, AccompanyLiveUserOverFragment.class);
        assertEquals("小暖", ((TextView) page.findViewById(R.id.accompany_live_user_over_name)).getText().toString());
        ShadowLooper.idleMainLooper(480, TimeUnit.MILLISECONDS);
        assertTrue(page.findViewById(R.id.accompany_live_user_over_evaluate_mask).isShown());

        // the paid session is not left unrated
        page.findViewById(R.id.accompany_live_user_over_close).performClick();
        assertEquals("请对陪伴师进行评价", ShadowToast.getTextOfLatestToast());
        assertFalse(room.isFinishing());

        // a complaint wants words (blanks are none) and names the conversation
        page.findViewById(R.id.accompany_live_user_over_evaluate_complain).performClick();
        EditText words = SessionTimerTest.popupView(room, R.id.accompany_complain_content);
        words.setText("  ");
        SessionTimerTest.popupView(room, R.id.accompany_complain_submit).performClick();
        assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
        api.assertNothingSentTo("/company/conversation/complaint");
        words.setText(" 一直不说话 ");
        SessionTimerTest.popupView(room, R.id.accompany_complain_submit).performClick();
        ApiRecorder.Sent complaint = api.next("/company/conversation/complaint");
        assertEquals("88", complaint.fields.get("conversation_id"));
        assertEquals("一直不说话", complaint.fields.get("details"));
        assertEquals("no", complaint.fields.get("is_anonymity"));
        assertNull(SessionTimerTest.popupView(room, R.id.accompany_complain_content));

        page.findViewById(R.id.accompany_live_user_over_evaluate_commonly).performClick();
        ApiRecorder.Sent rating = api.next("/company/conversation/v2/evaluate");
        assertEquals("88", rating.fields.get("conversation_id"));
        assertEquals("common", rating.fields.get("type"));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.accompany_live_user_over_close).performClick();
        assertTrue(room.isFinishing());
        assertNull(AccompanyLiveData.getInstance().getConversation());
    }

    @Test
    public void aGuestWhoseTimeRanOutWhileTheCloseFailedLeavesWithTheLeaveButton() throws InterruptedException {
        LiveRoomActivity room = enterRoom(CallTimeoutTest.ME, false, 0, null);
        api.next("/company/conversation/v2/close");
        assertNull(room.getSupportFragmentManager().findFragmentByTag(AccompanyLiveUserOverFragment.class.getName()));

        api.answer("/company/conversation/v2/close", "[]"); // the server answers again
        room.onBackPressed();
        View leave = ShadowDialog.getLatestDialog().findViewById(R.id.accompany_dialog_user_close_tips_ok);
        assertEquals("离开", ((TextView) leave).getText().toString());
        leave.performClick();
        assertEquals("88", api.next("/company/conversation/v2/close").fields.get("conversation_id"));
        assertNotNull(overPage(room, AccompanyLiveUserOverFragment.class));
    }

    @Test
    public void whenTheGuestLeavesTheCompanionSeesItsOverPageAndLeavesWithOk() throws InterruptedException {
        LiveRoomActivity room = enterRoom(CallTimeoutTest.COMPANION, true);
        // the guest's exit arrives in the room's chat
        AccompanyLiveData.getInstance().createMessageCallback()
                .handleAction("acc_exit", Collections.singletonMap("conversation_id", "88"));
        View page = overPage(room, AccompanyLiveOverFragment.class);
        assertEquals("小暖", ((TextView) page.findViewById(R.id.accompany_live_over_name)).getText().toString());
        assertNull(AccompanyLiveData.getInstance().getConversation());
        api.assertNothingSentTo("/company/conversation/v2/close");
        page.findViewById(R.id.accompany_live_over_ok).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void aRatingPushOpensThePopupThatRatesOrOpensTheComplaintOnTop() throws InterruptedException {
        api = CallTimeoutTest.companyApi();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActionRouter.dealAction(host, "company_evaluate", "", "88");
        SessionTimerTest.popupView(host, R.id.accompany_live_user_over_evaluate_complain).performClick();
        assertNotNull(SessionTimerTest.popupView(host, R.id.accompany_complain_submit));
        SessionTimerTest.popupView(host, R.id.accompany_complain_title_bar_back).performClick();
        assertNull(SessionTimerTest.popupView(host, R.id.accompany_complain_submit));

        SessionTimerTest.popupView(host, R.id.accompany_live_user_over_evaluate_happy).performClick();
        ApiRecorder.Sent rating = api.next("/company/conversation/v2/evaluate");
        assertEquals("88", rating.fields.get("conversation_id"));
        assertEquals("happy", rating.fields.get("type"));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertNull(SessionTimerTest.popupView(host, R.id.accompany_live_user_over_evaluate_happy));
    }
}
