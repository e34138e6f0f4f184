package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.mine.activity.DecorateGiveActivity;
import com.velviria.feelsowarm.mine.activity.MineDecorateActivity;
import com.velviria.feelsowarm.mine.fragment.MineDecorateDriverFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import server.Store;

/**
 * The decoration shop from Me › 装扮中心 against the API stand-in: a vehicle bought with coins shows
 * in my decorations and is worn from there; a vehicle given to a followed friend waits for
 * the friend, also one that costs the whole balance; a gift from a friend is activated from the
 * purchase records; too few coins buy nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DecorationsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        run.close();
    }

    static DialogFragment dialog(Activity screen) {
        DialogFragment found = null;
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                found = (DialogFragment) f;
            }
        }
        return found;
    }

    static <T extends Fragment> T fragment(Activity screen, Class<T> type) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private Activity shop(Store.User me) {
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);
        Activity shop = run.tap(main, R.id.mine_n_decorate_container);
        AppRun.waitFor(() -> shop.findViewById(R.id.vDecorateLinear).getVisibility() == View.VISIBLE);
        return shop;
    }

    @Test
    public void aVehicleBoughtWithCoinsShowsInMyDecorationsAndIsWornFromThere() {
        Store.User me = run.store.createUser("13800000301", "南栀", 0);
        run.store.addRecharge(me.id, 500, LocalDate.now());
        Store.Decoration car = run.store.addDecoration(3, "小跑车", 100, 7, "http://cdn/car.svga", "http://cdn/car.png");
        run.store.addDecoration(3, "大飞船", 300, 30, "http://cdn/ship.svga", "http://cdn/ship.png");
        Activity shop = shop(me);
        assertEquals("100N币", AppRun.text(shop, R.id.vDecoratePrice));

        run.tap(shop, R.id.vDecorateBuy);
        DialogFragment buy = dialog(shop);
        assertNotNull(buy);
        MineDecorateActivity mine = run.tap(shop, buy.getDialog().findViewById(R.id.vMineBuyEnter));
        assertTrue(ShadowToast.showedToast("购买成功"));
        assertEquals(400, me.coin);
        assertEquals("decoration", run.store.coinRecords(me.id).get(0).kind);

        MineDecorateDriverFragment vehicles = fragment(mine, MineDecorateDriverFragment.class);
        RecyclerView list = vehicles.getView().findViewById(R.id.vMineDressList);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        AppRun.settle();
        assertEquals("小跑车", MinePageTest.row(list, 1, R.id.driverItemName));
        assertEquals("剩余7天", MinePageTest.row(list, 1, R.id.driverItemMoney));

        list.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("使用", AppRun.text(mine, R.id.vMineDecorateUse));
        run.tap(mine, R.id.vMineDecorateUse);
        AppRun.waitFor(() -> run.store.wearing(me.id, 3) != null);
        assertEquals(car, run.store.wearing(me.id, 3).decoration);
        assertTrue(ShadowToast.showedToast("装扮成功"));
    }

    @Test
    public void tooFewCoinsBuyNothing() {
        Store.User me = run.store.createUser("13800000302", "阿树", 0);
        run.store.addRecharge(me.id, 50, LocalDate.now());
        run.store.addDecoration(3, "大飞船", 300, 30, "http://cdn/ship.svga", "http://cdn/ship.png");
        Activity shop = shop(me);
        run.tap(shop, R.id.vDecorateBuy);
        Activity next = run.tap(shop, dialog(shop).getDialog().findViewById(R.id.vMineBuyEnter));
        assertNull(next);
        assertEquals(50, me.coin);
        assertTrue(run.store.ownedDecorations(me.id, 3).isEmpty());
    }

    @Test
    public void aVehicleGivenToAFriendWaitsForTheFriendToActivateIt() {
        Store.User friend = run.store.createUser("13900000303", "晚风", 0);
        Store.User me = run.store.createUser("13800000303", "小雨", 0);
        run.store.follow(me.id, friend.id);
        run.store.addRecharge(me.id, 500, LocalDate.now());
        run.store.addDecoration(3, "小跑车", 100, 7, "http://cdn/car.svga", "http://cdn/car.png");
        Activity shop = shop(me);

        Activity persons = run.tap(shop, R.id.vDecorateGive);
        RecyclerView friends = persons.findViewById(R.id.base_list_rv);
        AppRun.waitFor(() -> friends.getAdapter().getItemCount() >= 1);
        AppRun.settle();
        assertEquals("晚风", MinePageTest.row(friends, 0, R.id.mine_give_item_user_nickname));
        DecorateGiveActivity give = run.tap(persons, friends.getLayoutManager().findViewByPosition(0));
        assertEquals("赠送给:晚风", AppRun.text(give, R.id.vMineGiveGiftUser));
        ((EditText) give.findViewById(R.id.vMineGiveGiftEdit)).setText("生日快乐");
        AppRun.settle();
        run.tap(give, R.id.vMineGiveGiftEnter);
        AppRun.waitFor(() -> !run.store.ownedDecorations(friend.id, 3).isEmpty());

        assertEquals(400, me.coin);
        List<Store.DecorationOrder> owned = run.store.ownedDecorations(friend.id, 3);
        assertFalse(owned.get(0).active());
        assertEquals("生日快乐", owned.get(0).message);
        assertTrue(run.store.ownedDecorations(me.id, 3).isEmpty());
    }

    @Test
    public void aGiftCostingTheWholeBalanceIsSent() {
        Store.User friend = run.store.createUser("13900000305", "晚风", 0);
        Store.User me = run.store.createUser("13800000305", "小雨", 0);
        run.store.follow(me.id, friend.id);
        run.store.addRecharge(me.id, 100, LocalDate.now());
        run.store.addDecoration(3, "小跑车", 100, 7, "http://cdn/car.svga", "http://cdn/car.png");
        Activity persons = run.tap(shop(me), R.id.vDecorateGive);
        RecyclerView friends = persons.findViewById(R.id.base_list_rv);
        AppRun.waitFor(() -> friends.getAdapter().getItemCount() >= 1);
        AppRun.settle();
        DecorateGiveActivity give = run.tap(persons, friends.getLayoutManager().findViewByPosition(0));
        run.tap(give, R.id.vMineGiveGiftEnter);
        AppRun.waitFor(() -> !run.store.ownedDecorations(friend.id, 3).isEmpty());
        assertEquals(0, me.coin);
    }

    @Test
    public void aGiftFromAFriendIsActivatedFromThePurchaseRecords() {
        Store.User friend = run.store.createUser("13900000304", "晚风", 0);
        Store.User me = run.store.createUser("13800000304", "小雨", 0);
        run.store.addRecharge(friend.id, 500, LocalDate.now());
        Store.Decoration car = run.store.addDecoration(3, "小跑车", 100, 7, "http://cdn/car.svga", "http://cdn/car.png");
        Store.DecorationOrder gift = run.store.buyDecoration(friend.id, car, me.id, "送你的");
        run.signIn(me.phone, me.name);
        Activity main = MinePageTest.openMe(run);
        Activity shop = run.tap(main, R.id.mine_n_decorate_container);
        Activity mine = run.tap(shop, R.id.vMineCenterMine);
        Activity records = run.tap(mine, R.id.vMineCenterRecord);
        RecyclerView list = records.findViewById(R.id.vDecorateRecordList);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() >= 1);
        AppRun.settle();
        assertEquals("晚风赠送了小跑车", MinePageTest.row(list, 0, R.id.vBuyRecordTitle));
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.vBuyRecordLook).getVisibility());

        run.tap(records, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.vBuyRecordLook));
        DialogFragment whether = dialog(records);
        AppRun.waitFor(() -> "激活".contentEquals(((android.widget.TextView) whether.getDialog().findViewById(R.id.vMineWhetherSendMessage)).getText()));
        assertEquals("送你的", ((android.widget.TextView) whether.getDialog().findViewById(R.id.vMineWhetherLeaveMessage)).getText().toString());
        whether.getDialog().findViewById(R.id.vMineWhetherSendMessage).performClick();
        AppRun.waitFor(gift::active);
        assertEquals(LocalDate.now().plusDays(7), gift.expiresAt.toLocalDate());
    }
}
