package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.accompany.dialog.AccompanyGuideDialog;
import com.velviria.feelsowarm.accompany.dialog.AccompanyLedTipDialog;
import com.velviria.feelsowarm.accompany.dialog.TryToChatDialog;
import com.velviria.feelsowarm.accompany.ui.NormalDisplayActivity;
import com.velviria.feelsowarm.accompany.widget.AccompanyTryToChatPriceView;
import com.velviria.feelsowarm.base.bean.guide.AccompanyGuideModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.user.ApiRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Booking a paid chat with a companion: the booking dialog offers the limited offer, one
 * or two unit prices as the balance permits and orders the chosen minutes; closed without ordering
 * from the card, it leaves the 15-minute invite. And the companion guide card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccompanyTestApp.class)
public class BookingTest {

    private final OkHttpClient appClient = OkGo.getInstance().getOkHttpClient();
    /** The calls the mine and message modules got: method name, then the arguments after the activity. */
    private final List<List<Object>> calls = new ArrayList<>();
    private ApiRecorder api;

    @Before
    public void setUp() {
        api = CallTimeoutTest.companyApi()
                .answer("/ncoin/balance", "{\"code\":200,\"coin\":50}")
                .answer("/company/teacher/v2/7", CompanionProfileTest.TEACHER)
                .answer("/company/teacher/v3/order", "{\"code\":200,\"conversation\":{\"id\":\"88\"}}");
        for (Class<?> service : new Class[]{MineService.class, MsgCenterService.class}) {
            Router.getInstance().addService(service.getSimpleName(), Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{service},
                    (proxy, method, args) -> {
                        List<Object> call = new ArrayList<>();
                        call.add(method.getName());
                        call.addAll(Arrays.asList(args).subList(1, args.length));
                        calls.add(call);
                        return method.getReturnType() == boolean.class ? (Object) false : null;
                    }));
        }
    }

    @After
    public void tearDown() {
        Router.getInstance().removeService(MineService.class.getSimpleName());
        Router.getInstance().removeService(MsgCenterService.class.getSimpleName());
        CallTimeoutTest.reset(appClient);
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void theBookingOffersOneOrTwoUnitPricesWithinTheBalanceAndOrdersTheChosenMinutes() throws InterruptedException {
        api.answer("/company/teacher/viewinfo/7", "{\"code\":200,\"first_price\":10,\"total_try_num\":0,\"exclusive_try_num\":0,\"price\":30,\"word\":\"来聊聊吧\"}");
        FragmentActivity chat = CallTimeoutTest.open(FragmentActivity.class, null);
        // as the private chat and the room's profile card ask for it
        ServiceRouter.getService(AccompanyService.class).showBuyDialog(chat, "https://img.example/7.jpg", "小暖", 0, "7");
        api.next("/company/teacher/viewinfo/7");
        api.next("/ncoin/balance");
        Dialog dialog = shown(chat, TryToChatDialog.class).getDialog();
        assertEquals("小暖", ((TextView) dialog.findViewById(R.id.accompany_dialog_try_to_chat_name)).getText().toString());
        assertEquals("来聊聊吧", ((TextView) dialog.findViewById(R.id.accompany_dialog_try_to_chat_introduce)).getText().toString());
        assertEquals("50N币", ((TextView) dialog.findViewById(R.id.accompany_dialog_try_to_chat_try_balance)).getText().toString());
        AccompanyTryToChatPriceView once = dialog.findViewById(R.id.accompany_dialog_try_to_chat_price_30);
        AccompanyTryToChatPriceView twice = dialog.findViewById(R.id.accompany_dialog_try_to_chat_price_60);
        assertEquals(30, once.getPrice());
        assertEquals(60, twice.getPrice());
        // no offer left: one unit price is chosen, and within the balance of 50
        SimpleTextView go = dialog.findViewById(R.id.accompany_dialog_try_to_chat_go);
        assertTrue(once.isSelected());
        assertEquals("确认邀约", go.getText());
        twice.performClick();
        assertEquals("余额不足，请先充值", go.getText());
        assertFalse(go.isEnabled());
        once.performClick();
        assertTrue(go.isEnabled());

        go.performClick();
        ApiRecorder.Sent order = api.next("/company/teacher/v3/order");
        assertEquals("7", order.fields.get("teacher_user_id"));
        assertEquals("lobby", order.fields.get("channel"));
        assertEquals("15", order.fields.get("duration"));
        assertFalse(dialog.isShowing());
        // the order is paid on its H5 page
        assertEquals("goWebViewActivity", calls.get(0).get(0));
        assertTrue(calls.toString(), String.valueOf(calls.get(0).get(2)).contains("companyDetail?id=88&type=buy"));
    }

    @Test
    public void theCardsOfferClosedWithoutOrderingLeavesTheFifteenMinuteInvite() throws InterruptedException {
        api.answer("/company/teacher/viewinfo/7", "{\"code\":200,\"first_price\":10,\"total_try_num\":2,\"exclusive_try_num\":1,\"price\":30,\"word\":\"来聊聊吧\"}");
        FragmentActivity host = CallTimeoutTest.open(FragmentActivity.class, null);
        ServiceRouter.getService(AccompanyService.class).openAccompanyHomeActivity(host, "7");
        NormalDisplayActivity card = CallTimeoutTest.open(NormalDisplayActivity.class, shadowOf(host).getNextStartedActivity());
        api.next("/company/teacher/v2/7");
        card.findViewById(R.id.accompany_live_info_show_dialog).performClick();
        api.next("/company/teacher/viewinfo/7");
        api.next("/ncoin/balance");

        // the limited offer is chosen first
        TryToChatDialog offer = shown(card, TryToChatDialog.class);
        Dialog dialog = offer.getDialog();
        AccompanyTryToChatPriceView offerPrice = dialog.findViewById(R.id.accompany_dialog_try_to_chat_price_0);
        assertTrue(offerPrice.isSelected());
        assertEquals(10, offerPrice.getPrice());
        assertEquals("剩余2次优惠", ((TextView) dialog.findViewById(R.id.accompany_dialog_try_to_chat_try_count)).getText().toString());
        assertEquals("确认邀约", ((SimpleTextView) dialog.findViewById(R.id.accompany_dialog_try_to_chat_go)).getText());

        dialog.cancel();
        AccompanyLedTipDialog invite = shown(card, AccompanyLedTipDialog.class);
        assertNotNull("the invite follows", invite);
        api.assertNothingSentTo("/company/teacher/v3/order");
        assertEquals("15分钟(30N币)", ((TextView) invite.getDialog().findViewById(R.id.accompany_guide_dialog_price)).getText().toString());
        invite.getDialog().findViewById(R.id.accompany_guide_dialog_go_btn).performClick();
        ApiRecorder.Sent order = api.next("/company/teacher/v3/order");
        assertEquals("7", order.fields.get("teacher_user_id"));
        assertEquals("app", order.fields.get("channel"));
        assertEquals("15", order.fields.get("duration"));
        assertEquals("goWebViewActivity", calls.get(0).get(0));
    }

    @Test
    public void theGuideCardGreetsTheCompanionButNotOneself() throws InterruptedException {
        FragmentActivity host = CallTimeoutTest.open(FragmentActivity.class, null);
        AccompanyService service = ServiceRouter.getService(AccompanyService.class);
        String guide = "{\"user_id\":\"%s\",\"user_name\":\"小暖\",\"wf_id\":\"1007\",\"age\":\"95\",\"gender\":2,\"word\":\"找我聊聊吧\",\"city\":\"广州\"}";

        service.showAccompanyGuideDialog(host.getSupportFragmentManager(), GsonHolder.fromJson(String.format(guide, CallTimeoutTest.ME), AccompanyGuideModel.class));
        AccompanyGuideDialog mine = shown(host, AccompanyGuideDialog.class);
        mine.getDialog().findViewById(R.id.accompany_guide_dialog_go_btn).performClick();
        assertEquals("不能给自己发私信哦", ShadowToast.getTextOfLatestToast());
        assertTrue(mine.getDialog().isShowing());
        mine.getDialog().findViewById(R.id.accompany_guide_dialog_cancel_tv).performClick();

        service.showAccompanyGuideDialog(host.getSupportFragmentManager(), GsonHolder.fromJson(String.format(guide, "7"), AccompanyGuideModel.class));
        AccompanyGuideDialog card = shown(host, AccompanyGuideDialog.class);
        Dialog dialog = card.getDialog();
        assertEquals("小暖", ((TextView) dialog.findViewById(R.id.dialog_guide_user_name_tv)).getText().toString());
        assertEquals("找我聊聊吧", ((TextView) dialog.findViewById(R.id.accompany_guide_dialog_tip_tv)).getText().toString());
        dialog.findViewById(R.id.accompany_guide_dialog_go_btn).performClick();
        ApiRecorder.Sent contact = api.next("/interaction/contact");
        assertEquals("7", contact.fields.get("obj_uid"));
        assertEquals("1", contact.fields.get("from_guide"));
        assertEquals(Arrays.asList("goInnerLetterActivity", "小暖", "1007", null, true), calls.get(0));
        assertFalse(dialog.isShowing());
    }
}
