package com.velviria.feelsowarm.ncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.main.umeng.UmengMessageHandler;
import com.velviria.feelsowarm.ncoin.activity.NcoinRechargeActivity;
import com.velviria.feelsowarm.ncoin.activity.NcoinRecordDetailActivity;
import com.velviria.feelsowarm.ncoin.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.fragment.WebBrowserFragment;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.web.MMCJsCallJava;
import server.Store;

/**
 * The rules the N-coin pages rest on, against the API stand-in: a returning user's recharge (no
 * bonus, a custom amount at ten coins a yuan, an empty or zero amount refused) and WeChat Pay's
 * unpaid answer coming back through WXPayEntryActivity, for a recharge and for a web page's
 * order; the records page asking for the next page at the end of a full one.
 */
@RunWith(RobolectricTestRunner.class)
public class NcoinPayRulesTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        NcoinJobsTest.forgetPayments();
    }

    /**
     * WeChat's answer, started at the app's wxapi.WXPayEntryActivity (an activity-alias of the
     * ncoin one, which AppRun.show can't resolve to a class), shown.
     */
    private void showWechatAnswer() {
        Intent answer = shadowOf(run.app).getNextStartedActivity();
        assertEquals(run.app.getPackageName() + ".wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        AppRun.settle();
    }

    @Test
    public void aReturningUserRechargesACustomAmountAndWechatAnswersUnpaid() {
        Store.User me = run.signIn("13800000121", "阿树");
        run.store.addRecharge(me.id, 60, LocalDate.now().minusDays(3));
        NcoinRechargeActivity recharge = run.open("NL://ncoin/recharge");
        TableLayout packages = recharge.findViewById(R.id.ncoin_pay_list);
        ViewGroup payWays = recharge.findViewById(R.id.ncoin_payway_list);
        AppRun.waitFor(() -> packages.getChildCount() > 0 && payWays.getChildCount() == 2);
        assertEquals("60", AppRun.text(recharge, R.id.ncoin_my_coin_balance));
        assertEquals(View.GONE, recharge.findViewById(R.id.ncoin_qualification_first_charge).getVisibility());
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.custom_recharge_view).getVisibility());

        EditText amount = recharge.findViewById(R.id.custom_money_input_ed);
        for (String wrong : new String[]{"", "0"}) {
            amount.setText(wrong);
            ShadowToast.reset();
            run.tap(recharge, R.id.ncoin_pay_confirm);
            assertEquals("请选择充值金额或输入正确的金额", AppRun.lastToast());
        }
        assertTrue(run.store.rechargeOrders(me.id).isEmpty());

        amount.setText("25");
        assertEquals("250N币", AppRun.text(recharge, R.id.custom_money_ncoin_tv));
        run.tap(recharge, payWays.getChildAt(1));
        recharge.findViewById(R.id.ncoin_pay_confirm).performClick();
        AppRun.waitFor(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        showWechatAnswer();
        assertEquals("充值失败", AppRun.lastToast());
        List<Store.RechargeOrder> orders = run.store.rechargeOrders(me.id);
        assertEquals(1, orders.size());
        assertEquals("wechat_pay", orders.get(0).channel.channelType);
        assertEquals("25", orders.get(0).amount);
        assertEquals(250, orders.get(0).coins);
        assertEquals(0, orders.get(0).bonus);
        assertFalse(orders.get(0).paid);
        assertEquals(60, me.coin);
    }

    @Test
    public void aWebPageOrderPaidWithWechatIsAnsweredUnpaid() {
        run.signIn("13800000122", "小暖");
        run.store.addPayPoint("100216", "姻缘合盘", "姻缘合盘一份", "19.90");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(run.app.getPackageManager()).installPackage(wechat);

        new UmengMessageHandler().openInnerUrl(run.app, run.server.url() + "/h5/marriage?order=W116");
        WebBrowserActivity web = run.next(null);
        MMCJsCallJava bridge = (MMCJsCallJava) shadowOf(((WebBrowserFragment) web.getSupportFragmentManager().getFragments().get(0)).webView)
                .getJavascriptInterface("lingjiWebApp");
        bridge.MMCOnlinePay("{\"order_id\":\"W116\",\"pay_point\":\"100216\",\"price\":\"19.90\"}");
        MMCPayActivity pay = run.next(web);
        AppRun.waitFor(() -> AppRun.text(pay, com.velviria.sdk_pay.R.id.com_velviria_pay_duct_name).contains("姻缘合盘一份"));
        ListView ways = pay.findViewById(com.velviria.sdk_pay.R.id.com_velviria_pay_choice_listview);
        assertEquals(2, ways.getAdapter().getCount());
        ways.performItemClick(null, 1, 1);

        pay.findViewById(com.velviria.sdk_pay.R.id.com_velviria_pay_button).performClick();
        AppRun.waitFor(() -> shadowOf(run.app).peekNextStartedActivity() != null);
        showWechatAnswer();
        assertTrue(pay.isFinishing());
        assertEquals(PayIntentParams.PAY_STATUS_FAIL, shadowOf(pay).getResultCode());
        assertEquals("8", run.store.payOrders().get(0).payId);
        assertFalse(run.store.payOrders().get(0).paid);
    }

    @Test
    public void theRecordsAskForTheNextPageAtTheEndOfAFullOne() {
        Store.User me = run.signIn("13800000123", "南栀");
        for (int i = 1; i <= 25; i++) {
            run.store.moveCoins(me.id, 0, i, "gift", "收到礼物" + i);
        }
        NcoinRecordDetailActivity records = run.show(new Intent(run.app, NcoinRecordDetailActivity.class));
        RecyclerView list = records.findViewById(R.id.ncoin_record_list);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 25);
        list.scrollBy(0, 100000);
        AppRun.settle();
        assertEquals(25, list.getAdapter().getItemCount());
    }
}
