package com.velviria.feelsowarm.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.ApiAnswers;
import com.velviria.feelsowarm.base.bean.MicItemModel;
import com.velviria.feelsowarm.base.core.bean.reward.RewardSendParams;
import com.velviria.feelsowarm.base.core.bean.reward.RewardUserInfo;
import com.velviria.feelsowarm.base.tablayout.TabLayout;
import com.velviria.feelsowarm.base.view.BuyGunDialog;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.MicSeatRulesTest;
import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.reward.ui.RewardDialog;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gift and prop counting of the reward panel: a gift costs price x count x receivers against the
 * coin balance, a bag gift spends its own stock instead, a prop costs price x receivers, and only
 * the other occupied, unlocked seats receive (the host first). API answers come in process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class RewardCountTest {

    private FragmentActivity host;

    @Before
    public void setUp() {
        UserInfo self = new UserInfo();
        self.setId("9");
        self.setWf_id(9);
        self.setUser_name("我");
        Router.getInstance().addService(UserService.class.getSimpleName(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserService.class}, (proxy, method, args) -> method.getReturnType() == UserInfo.class ? self
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Router.getInstance().addService(ListenService.class.getSimpleName(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ListenService.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        ApiAnswers.on("/ncoin/reward/gift/list", "{\"code\":200,\"list\":[{\"id\":1,\"gift_name\":\"玫瑰\",\"coin\":10,\"combo\":1},"
                + "{\"id\":2,\"gift_name\":\"跑车\",\"coin\":100,\"combo\":0}]}");
        ApiAnswers.on("/ncoin/backpack/index", "{\"code\":200,\"list\":[{\"id\":7,\"gift_name\":\"小心心\",\"num\":5,\"combo\":1}]}");
        ApiAnswers.on("/ncoin/tool/index", "{\"code\":200,\"list\":[{\"id\":8,\"gift_name\":\"泡泡\",\"coin\":5,\"combo\":0}]}");
        ApiAnswers.on("/ncoin/reward", "{\"code\":200,\"msg\":\"ok\",\"coin\":0,\"is_horse_race\":0}");
        host = Robolectric.buildActivity(MicSeatRulesTest.Host.class).setup().get();
    }

    @After
    public void tearDown() {
        ApiAnswers.reset();
        Router.getInstance().removeService(UserService.class.getSimpleName());
        Router.getInstance().removeService(ListenService.class.getSimpleName());
    }

    private static MicItemModel seat(String userId, String name, boolean empty, String status, boolean host) {
        MicItemModel m = new MicItemModel();
        m.setUser_id(userId);
        m.setUser_name(name);
        m.setEmpty(empty);
        m.setStatus(status);
        m.setIs_compere(host ? "1" : "0");
        return m;
    }

    private View show(RewardDialog dialog, int balance) {
        ApiAnswers.on("/ncoin/balance", "{\"coin\":" + balance + "}");
        dialog.show(host.getSupportFragmentManager(), "reward");
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        TextView coins = root.findViewById(R.id.vRewardCoin);
        RecyclerView gifts = root.findViewById(R.id.vRewardGifRecycler);
        ApiAnswers.waitFor(() -> (balance + " N币").equals(coins.getText().toString())
                && gifts.getAdapter() != null && gifts.getAdapter().getItemCount() == 2);
        return root;
    }

    private static void tapItem(View root, int recyclerId, int position) {
        BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) root.findViewById(recyclerId)).getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, null, position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void seatGiftsGoToOtherTakenSeatsAndCostPriceTimesCountTimesReceivers() {
        List<MicItemModel> seats = Arrays.asList(seat("9", "我", false, "", false), seat(null, "2号麦", true, "", false),
                seat("5", "锁麦", false, "locked", false), seat("6", "阿甲", false, "", false), seat("7", "麦主", false, "", true));
        RewardDialog dialog = new RewardDialog().withRewardType("friend").withMics(3, seats);
        View root = show(dialog, 1000);

        RecyclerView people = root.findViewById(R.id.vRewardPeopleListRecycler);
        List<String> receivers = new ArrayList<>();
        for (Object m : ((BaseQuickAdapter) people.getAdapter()).getData()) receivers.add(((MicItemModel) m).getUser_name());
        assertEquals(Arrays.asList("麦主", "阿甲"), receivers);

        tapItem(root, R.id.vRewardGifRecycler, 0);
        assertEquals("10 N币", text(root, R.id.vRewardMoney));
        root.findViewById(R.id.vRewardPeopleAllBtn).performClick();
        assertEquals("20 N币", text(root, R.id.vRewardMoney));

        // a prop costs its price for each receiver, and needs a prop gun
        ((TabLayout) root.findViewById(R.id.vRewardTab)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10 N币", text(root, R.id.vPropMoney));
        root.findViewById(R.id.vPropSend).performClick();
        assertEquals("需要购买道具枪后才能购买道具哦", ShadowToast.getTextOfLatestToast());
        ((TabLayout) root.findViewById(R.id.vRewardTab)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        root.findViewById(R.id.vRewardNum_66).performClick();
        assertEquals("x 66", text(root, R.id.vRewardNum));
        assertEquals("1320 N币", text(root, R.id.vRewardMoney));
        root.findViewById(R.id.vRewardSubmit).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyGunDialog);

        root.findViewById(R.id.vRewardNum_10).performClick();
        assertEquals("200 N币", text(root, R.id.vRewardMoney));
        root.findViewById(R.id.vRewardSubmit).performClick();
        ApiAnswers.waitFor(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bagGiftsSpendTheirStockAndNotTheBalance() {
        RewardSendParams target = new RewardSendParams();
        target.setType("live");
        target.setObjType("12");
        target.setId(3);
        target.setUserName("主播");
        RewardDialog dialog = new RewardDialog().withRewardType("live").withRewardInfo(target)
                .withReceiver(new RewardUserInfo("主播", "88", "", true));
        View root = show(dialog, 0);
        RecyclerView bag = root.findViewById(R.id.vRewardKnapsackRecycler);
        ApiAnswers.waitFor(() -> bag.getAdapter().getItemCount() == 1);

        ((TabLayout) root.findViewById(R.id.vRewardTab)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.vRewardNum_10).performClick();
        root.findViewById(R.id.vRewardSubmit).performClick();
        assertEquals("背包礼物数量不足", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.vRewardNum_1).performClick();
        root.findViewById(R.id.vRewardSubmit).performClick();
        ApiAnswers.waitFor(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
