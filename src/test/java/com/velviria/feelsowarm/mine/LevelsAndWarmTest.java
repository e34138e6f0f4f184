package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.util.MagicFingerManager;
import com.velviria.feelsowarm.mine.activity.DarenLevelActivity;
import com.velviria.feelsowarm.mine.activity.WarmHeartValueActivity;
import com.velviria.feelsowarm.mine.ui.CrownAvatarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import server.Store;

/**
 * Levels and the warm-heart value against the API stand-in: the wealth level from the coins spent
 * and a tier's grades; the 暖心值 from the Me page's magic finger, exchanged for a magic
 * finger and listed in its records, the crowns got listed in theirs, a finger exchanged
 * before with its time left from the user answer; a talent's level from
 * fans and rewards, from the Me page's 我是达人.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsAndWarmTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        run.close();
        MagicFingerManager.setCountdownSeconds(0);
    }

    @Test
    public void theWealthLevelComesFromTheCoinsSpent() {
        Store.User me = run.store.createUser("13800000901", "南栀", 0);
        run.store.addRecharge(me.id, 1000, LocalDate.now());
        run.store.moveCoins(me.id, -450, 0, "gift", "送礼物给晚风");
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);

        Activity wealth = run.tap(main, R.id.mine_n_wealth_container);
        AppRun.waitFor(() -> "450".equals(AppRun.text(wealth, R.id.mine_wealth_level_value_tv)));
        assertEquals("青铜2", AppRun.text(wealth, R.id.mine_wealth_level_tv));
        assertEquals("距离升到青铜3还差450", AppRun.text(wealth, R.id.mine_wealth_level_distance_value_tv));

        RecyclerView tiers = wealth.findViewById(R.id.mine_activity_wealth_level_recycle);
        AppRun.settle();
        tiers.getLayoutManager().findViewByPosition(0).performClick();
        AppRun.settle();
        DialogFragment tier = DecorationsTest.dialog(wealth);
        assertNotNull(tier);
        RecyclerView grades = tier.getDialog().findViewById(R.id.mine_wealth_level_dialog_recycler);
        AppRun.waitFor(() -> grades.getAdapter().getItemCount() == 5);
        AppRun.settle();
        assertEquals("青铜2", MinePageTest.row(grades, 1, R.id.mine_item_wealth_level_details_level_tv));
        assertEquals(View.VISIBLE, grades.getLayoutManager().findViewByPosition(1).findViewById(R.id.mine_item_wealth_level_details_level_finished).getVisibility());
        assertEquals(View.VISIBLE, grades.getLayoutManager().findViewByPosition(2).findViewById(R.id.mine_item_wealth_level_details_level_unfinished).getVisibility());
    }

    @Test
    public void aMagicFingerExchangedBeforeShowsItsTimeLeftAfterTheNextSignIn() {
        Store.User me = run.store.createUser("13800000903", "晚风", 0);
        run.store.addWarm(me.id, 250, "每日签到");
        run.store.exchangeMagicFinger(me.id);
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);

        WarmHeartValueActivity warm = run.tap(main, R.id.mine_infor_gold_finger);
        AppRun.settle();
        String left = AppRun.text(warm, R.id.mine_magic_finger_remaining_time);
        assertTrue(left, left.matches("已兑换 剩余(59|60)分钟"));
    }

    @Test
    public void warmHeartValueBuysAMagicFingerThatShowsInItsRecords() {
        Store.User me = run.store.createUser("13800000902", "阿树", 0);
        run.store.addWarm(me.id, 250, "每日签到");
        run.store.addCrown(me.id, 30, "守护皇冠");
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);

        WarmHeartValueActivity warm = run.tap(main, R.id.mine_infor_gold_finger);
        AppRun.waitFor(() -> "250".equals(AppRun.text(warm, R.id.mine_activity_warm_heart_value_num)));

        run.tap(warm, R.id.mine_activity_warm_heart_value_recharge);
        Dialog redeem = ShadowDialog.getLatestDialog();
        redeem.findViewById(R.id.mine_magic_finger_exchange).performClick();
        AppRun.waitFor(() -> run.store.magicFingerUntil(me.id) != null);
        AppRun.settle();
        assertEquals(50, run.store.warm(me.id));
        assertEquals("50", AppRun.text(warm, R.id.mine_activity_warm_heart_value_num));
        TextView left = ShadowDialog.getLatestDialog().findViewById(R.id.mine_magic_finger_redeem_success_remaining_time);
        assertTrue(left.getText().toString(), left.getText().toString().matches("当前有效期剩余(59|60)分钟"));

        Activity records = run.tap(warm, R.id.mine_record_list_button);
        ((android.support.design.widget.TabLayout) records.findViewById(R.id.listen_tab_layout)).getTabAt(1).select();
        AppRun.settle();
        RecyclerView exchanges = null;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) records).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("data") == 2) {
                exchanges = f.getView().findViewById(R.id.mine_activity_crown_history_list);
            }
        }
        RecyclerView list = exchanges;
        AppRun.waitFor(() -> list.getAdapter().getItemCount() >= 1);
        AppRun.settle();
        // only the exchange: the sign-in's 250 was a gain, not spent
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("兑换魔法手指", MinePageTest.row(list, 0, R.id.mine_activity_crown_history_list_title));
        assertEquals("-200 暖心值", MinePageTest.row(list, 0, R.id.mine_activity_crown_history_list_day));

        // the crowns the user got, from the warm-heart page's crown records
        android.view.ViewGroup page = (android.view.ViewGroup) warm.findViewById(R.id.mine_activity_warm_heart_value_num).getParent();
        View crownView = null;
        for (int i = 0; i < page.getChildCount(); i++) {
            crownView = page.getChildAt(i) instanceof CrownAvatarView ? page.getChildAt(i) : crownView;
        }
        Activity crowns = run.tap(warm, crownView.findViewById(R.id.mine_record_list_button));
        RecyclerView crownList = crowns.findViewById(R.id.mine_activity_crown_history_list);
        AppRun.waitFor(() -> crownList.getAdapter() != null && crownList.getAdapter().getItemCount() == 1);
        AppRun.settle();
        assertEquals("守护皇冠", MinePageTest.row(crownList, 0, R.id.mine_activity_crown_history_list_title));
        assertEquals("+30 天", MinePageTest.row(crownList, 0, R.id.mine_activity_crown_history_list_day));
    }

    @Test
    public void aTalentsLevelComesFromFansAndRewards() {
        Store.User me = run.store.createUser("13800000903", "小暖", 0);
        me.type = 2;
        for (int i = 0; i < 3; i++) {
            run.store.follow(run.store.createUser("1390000093" + i, "粉丝" + i, 0).id, me.id);
        }
        Store.User giver = run.store.userByPhone("13900000930");
        run.store.addRecharge(giver.id, 100, LocalDate.now());
        run.store.addReward(giver.id, me.id, 66, 0, null, "打赏小暖");
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);

        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_daren_container).getVisibility());
        DarenLevelActivity level = run.tap(main, R.id.mine_daren_container);
        AppRun.waitFor(() -> "96/100".equals(AppRun.text(level, R.id.mine_activity_daren_level_experience)));
        assertEquals("还差4经验升下一级", AppRun.text(level, R.id.mine_activity_daren_level_upgrade_prompt));
        assertEquals("达人LV 1", AppRun.text(level, R.id.base_user_tag_view_daren_level));
        LinearLayout rules = level.findViewById(R.id.mine_activity_daren_level_experience_rule);
        AppRun.waitFor(() -> rules.getChildCount() == 3);

        Activity levels = run.tap(level, R.id.mine_activity_daren_level_upgrade_prompt);
        LinearLayout values = levels.findViewById(R.id.mine_activity_level_description_hierarchy_level_value);
        AppRun.waitFor(() -> values.getChildCount() == 10);
    }
}
