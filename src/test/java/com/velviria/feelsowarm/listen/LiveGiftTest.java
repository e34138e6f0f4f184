package com.velviria.feelsowarm.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.R;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.view.BuyGunDialog;
import com.velviria.feelsowarm.listen_component.bean.RewardPropMsgModel;
import com.velviria.feelsowarm.listen_component.view.RewardLayoutView;
import com.velviria.feelsowarm.listen_component.view.prop.PropQueueAdapter;
import com.velviria.feelsowarm.listen_component.view.prop.QueueAnimatorLayout;
import com.velviria.feelsowarm.reward.dialog.BuyGunSuccessDialog;
import com.velviria.feelsowarm.reward.ui.RewardDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/**
 * The gift panel of a live room, from the start through the stand-in: the operator's
 * gifts, the balance, the backpack and the props with the prop gun; buying a gun; a gift the
 * balance does not cover; the gift list refetched when the operator changes it; the panel opened
 * from a post on 动态. (Sending is not reached: the panel is opened with a reward type the code
 * keeps as hidden strings, see the report.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveGiftTest {

    private ListenerRun run;

    @After
    public void tearDown() throws Exception {
        // the gift list's cache and the panel's last tab
        SpUtils.getPreferences("nl_live").edit().clear().commit();
        SpUtils.remove("rewardTabIndex");
        if (run != null) {
            run.close();
        }
    }

    /** A room with the operator's gifts, a prop and a gun on sale; the listener has coins and a bag gift. */
    private Store.Room seed(int coins) {
        run.store.addGift("玫瑰", 10, 1);
        run.store.addGift("棒棒糖", 20, 1);
        run.store.addGift("超级火箭", 1000, 1);
        run.store.addGift("泡泡枪", 50, 3);
        run.store.addGun(100, 7);
        Store.Room live = run.openLive("深夜电台");
        run.signIn("小白", coins);
        run.store.giveBackpack(run.me.id, 1, 3);
        return live;
    }

    private Dialog openPanel() {
        run.main.findViewById(R.id.vLiveRoomBottomRewardBtn).performClick();
        AppRun.settle();
        DialogFragment panel = run.sheet(RewardDialog.class);
        assertNotNull(panel);
        return panel.getDialog();
    }

    private static View item(Dialog panel, int recycler, String name) {
        RecyclerView list = panel.findViewById(recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ListenerRun.holds(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void tab(Dialog panel, int index) {
        ((TabLayout) panel.findViewById(R.id.vRewardTab)).getTabAt(index).select();
        AppRun.settle();
    }

    @Test
    public void thePanelListsTheOperatorsGiftsThePriceOfTheChosenOneTheBalanceAndTheBag() throws Exception {
        run = ListenerRun.start();
        run.enter(seed(500));

        Dialog panel = openPanel();

        assertEquals("500 N币", ListenerRun.text(panel, R.id.vRewardCoin));
        assertNotNull(item(panel, R.id.vRewardGifRecycler, "玫瑰"));
        assertNotNull(item(panel, R.id.vRewardGifRecycler, "超级火箭"));
        item(panel, R.id.vRewardGifRecycler, "棒棒糖").performClick();
        AppRun.settle();
        assertEquals("20 N币", ListenerRun.text(panel, R.id.vRewardMoney));

        tab(panel, 0);
        View rose = item(panel, R.id.vRewardKnapsackRecycler, "玫瑰");
        assertTrue(ListenerRun.holds(rose, "x 3"));
        tab(panel, 2);
        assertNotNull(item(panel, R.id.vRewardPropRecycler, "泡泡枪"));
    }

    @Test
    public void buyingAPropGunTakesItsPriceAndShowsItsDays() throws Exception {
        run = ListenerRun.start();
        run.enter(seed(500));
        Dialog panel = openPanel();
        tab(panel, 2);

        panel.findViewById(R.id.vPropTimeTv).performClick();
        AppRun.settle();
        assertEquals("你当前没有道具枪，买一把吧", ListenerRun.text(panel, R.id.vRemainTip));
        panel.findViewById(R.id.vPropBuySend).performClick();
        AppRun.settle();

        assertEquals(400, run.me.coin);
        assertEquals("gun", run.store.coinRecords(run.me.id).get(0).kind);
        assertEquals(7, run.store.gunDays(run.me.id));
        assertNotNull(run.sheet(BuyGunSuccessDialog.class));
        assertEquals("400 N币", ListenerRun.text(panel, R.id.vRewardCoin));
        assertEquals("道具枪剩余7天", ListenerRun.text(panel, R.id.vRemainTip));
    }

    @Test
    public void aGiftTheBalanceDoesNotCoverOffersARechargeAndSendsNothing() throws Exception {
        run = ListenerRun.start();
        run.enter(seed(500));
        Dialog panel = openPanel();

        item(panel, R.id.vRewardGifRecycler, "超级火箭").performClick();
        AppRun.settle();
        panel.findViewById(R.id.vRewardSubmit).performClick();
        AppRun.settle();

        assertTrue(ListenerRun.dialog() instanceof BuyGunDialog);
        assertEquals(500, run.me.coin);
        assertTrue(run.store.rewards(null, null, null, null).isEmpty());
    }

    @Test
    public void aGiftTheOperatorAddsShowsTheNextTimeThePanelOpens() throws Exception {
        run = ListenerRun.start();
        run.enter(seed(500));
        Dialog panel = openPanel();
        assertNotNull(item(panel, R.id.vRewardGifRecycler, "玫瑰"));
        panel.dismiss();
        AppRun.settle();

        run.store.addGift("星河", 88, 1);
        panel = openPanel();

        assertNotNull(item(panel, R.id.vRewardGifRecycler, "星河"));
    }

    @Test
    public void thePanelOpenedFromAPostOnDynamicsHasTheOperatorsGiftsToChoose() throws Exception {
        run = ListenerRun.start();
        run.store.addGift("玫瑰", 10, 1);
        Store.User nanzhi = run.other("13900000004", "南栀");
        run.store.addPost(nanzhi.id, "text", "今晚的月亮好圆", java.util.Collections.emptyList(), null);
        run.store.addPost(nanzhi.id, "text", "周末去看海", java.util.Collections.emptyList(), null);
        run.signIn("小白", 500);
        ((TabLayout) run.main.findViewById(R.id.mian_layout_tab)).getTabAt(1).getCustomView().performClick();
        AppRun.settle();

        RecyclerView posts = run.main.findViewById(R.id.mDynamicRecycler);
        View post = null;
        for (int i = 0; i < posts.getChildCount(); i++) {
            if (ListenerRun.holds(posts.getChildAt(i), "今晚的月亮好圆")) post = posts.getChildAt(i);
        }
        post.findViewById(R.id.mDynamicSquareReward).performClick();
        AppRun.settle();

        Dialog panel = run.sheet(RewardDialog.class).getDialog();
        assertNotNull(item(panel, R.id.vRewardGifRecycler, "玫瑰"));
        assertEquals("500 N币", ListenerRun.text(panel, R.id.vRewardCoin));
    }

    @Test
    public void theGiftGridOfTheRoomsRewardViewFillsWithTheOperatorsGifts() throws Exception {
        run = ListenerRun.start();
        run.store.addGift("玫瑰", 10, 1);
        run.signIn("小白", 500);

        RewardLayoutView view = new RewardLayoutView(run.main);
        run.main.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AppRun.settle();

        assertTrue(ListenerRun.holds(view.findViewById(R.id.listen_reward_gif_list), "玫瑰"));
    }

    @Test
    public void aPropForTwoReceiversThatWaitsForTheTipBarNamesEachReceiver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QueueAnimatorLayout bar = new QueueAnimatorLayout(activity);
        activity.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        PropQueueAdapter adapter = new PropQueueAdapter();
        bar.setAdapter(adapter);
        adapter.expandReceivers(prop("一号", "二号", "三号"));
        // the next prop comes while the three tips still slide in, so its receivers wait for a free tip
        new Handler(Looper.getMainLooper()).postDelayed(() -> adapter.expandReceivers(prop("南栀", "阿树")), 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            shown.add(((TextView) bar.getChildAt(i).findViewById(R.id.vPropReceiverUser)).getText().toString());
        }
        assertTrue(shown.toString(), shown.contains("向南栀发射") && shown.contains("向阿树发射"));
    }

    private static RewardPropMsgModel prop(String... receivers) {
        RewardPropMsgModel prop = new RewardPropMsgModel();
        prop.setRewarder_name("小白");
        prop.setReceiver_name(Arrays.asList(receivers));
        return prop;
    }
}
