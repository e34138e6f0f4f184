package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.accompany.dialog.AccompanyGuideDialog;
import com.velviria.feelsowarm.accompany.dialog.TryToChatDialog;
import com.velviria.feelsowarm.accompany.ui.NormalDisplayActivity;
import com.velviria.feelsowarm.base.bean.guide.AccompanyGuideModel;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.service.accompany.AccompanyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/**
 * A companion's card from the 陪聊 tab, booking a chat from it paid from the balance
 * and the companion guide card, through the stand-in as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionCardJobsTest {

    private AppRun run;
    private Store.User wan;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
        CompanionSide.freshInstall(run);
        wan = CompanionSide.companion(run.store, "13900000001", "晚风");
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        CompanionSide.cleanUp();
    }

    /** Signed in, on the main screen's 陪聊 tab, a tap on the companion's row opens the card. */
    private NormalDisplayActivity openCard(Store.User me) {
        run.signIn(me.phone, null);
        Activity main = CompanionSide.companionTab(run);
        RecyclerView list = main.findViewById(R.id.vAccompanyRv);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        look(main, "home");
        NormalDisplayActivity card = run.tap(main, list.findViewHolderForAdapterPosition(1).itemView);
        assertNotNull("the row opens no card", card);
        return card;
    }

    private static void look(Object screen, String name) {
        try {
            if (screen instanceof Activity) {
                CompanionSide.look((Activity) screen, name);
            } else {
                CompanionSide.look((View) screen, name);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theCardShowsWhatTheCompanionSetUpAndHowOthersRatedIt() {
        for (String rating : new String[]{"happy", "common"}) {
            Store.User other = run.store.createUser("1370000000" + rating.length(), "路人", 1);
            Store.Conversation past = run.store.addConversation(other.id, wan.id, 15, 30);
            past.status = "over";
            past.rating = rating;
        }
        Store.User me = run.store.createUser("13800000001", "小明", 1);
        NormalDisplayActivity card = openCard(me);

        look(card, "card");
        assertEquals("晚风", AppRun.text(card, R.id.accompany_live_info_name));
        assertEquals("30N币/15分钟", AppRun.text(card, R.id.accompany_live_info_price));
        assertEquals("1人开心 | 开心率50%", AppRun.text(card, R.id.accompany_live_info_happy_count));
        assertEquals("情感倾听", AppRun.text(card, R.id.accompany_live_info_skill));
        assertEquals("12s", AppRun.text(card, R.id.accompany_live_info_duration));
        assertEquals("陪你聊聊天", AppRun.text(card, R.id.accompany_live_info_des));
        assertEquals("邀约", ((SimpleTextView) card.findViewById(R.id.accompany_live_info_show_dialog)).getText());

        run.tap(card, R.id.accompany_live_info_attention);
        assertTrue(run.store.isFollowing(me.id, wan.id));
        assertEquals("Ta的主页", ((SimpleTextView) card.findViewById(R.id.accompany_live_info_attention)).getText());
    }

    @Test
    public void theUserBooksFifteenMinutesThatTheBalancePays() {
        Store.User me = run.store.createUser("13800000001", "小明", 1);
        run.store.moveCoins(me.id, 100, 0, "recharge", "充值");
        NormalDisplayActivity card = openCard(me);

        run.tap(card, R.id.accompany_live_info_show_dialog);
        TryToChatDialog booking = CompanionSide.shown(card, TryToChatDialog.class);
        assertNotNull("no booking dialog", booking);
        Dialog dialog = booking.getDialog();
        look(dialog.getWindow().getDecorView(), "booking");
        // a first order: the offer is chosen first
        assertTrue(dialog.findViewById(R.id.accompany_dialog_try_to_chat_price_0).isSelected());
        dialog.findViewById(R.id.accompany_dialog_try_to_chat_price_30).performClick();
        dialog.findViewById(R.id.accompany_dialog_try_to_chat_go).performClick();
        AppRun.settle();

        assertEquals("邀请已发送", AppRun.lastToast());
        Store.Conversation order = run.store.conversation(1);
        assertNotNull("no order", order);
        assertEquals(15, order.minutes);
        assertEquals(30, order.paid);
        assertEquals(70, me.coin);
        assertEquals(1, run.store.openOrderCount(wan.id, true));
    }

    @Test
    public void theGuideCardAsksTheCompanionToGetInTouch() {
        Store.User me = run.store.createUser("13800000001", "小明", 1);
        run.signIn(me.phone, null);
        FragmentActivity main = run.open("NL://main/main");
        AccompanyGuideModel guide = GsonHolder.fromJson("{\"user_id\":\"" + wan.id + "\",\"user_name\":\"" + wan.name + "\",\"wf_id\":\""
                + wan.wfId + "\",\"age\":\"95\",\"gender\":2,\"word\":\"" + wan.signature + "\",\"city\":\"杭州\"}", AccompanyGuideModel.class);
        ServiceRouter.getService(AccompanyService.class).showAccompanyGuideDialog(main.getSupportFragmentManager(), guide);
        AccompanyGuideDialog card = CompanionSide.shown(main, AccompanyGuideDialog.class);
        look(card.getDialog().getWindow().getDecorView(), "guide");
        assertEquals("晚风", ((android.widget.TextView) card.getDialog().findViewById(R.id.dialog_guide_user_name_tv)).getText().toString());

        Activity letter = run.tap(main, card.getDialog().findViewById(R.id.accompany_guide_dialog_go_btn));
        assertNotNull("no private letter screen", letter);
        // the user leaves the letter by its back button (the chat stops listening then)
        letter.findViewById(com.velviria.feelsowarm.message.R.id.message_chatroom_back).performClick();
        assertTrue(run.store.greetingsOn(me.id, java.time.LocalDate.now()).stream().anyMatch(g -> g.toId.equals(wan.id)));
    }
}
