package com.velviria.feelsowarm.ncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talvavan.pay.wx.WXPayCallBackInstance;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.main.push.SystemPushActivity;
import com.velviria.feelsowarm.ncoin.activity.AddBankCardActivity;
import com.velviria.feelsowarm.ncoin.activity.BankCardActivity;
import com.velviria.feelsowarm.ncoin.activity.NcoinRechargeActivity;
import com.velviria.feelsowarm.ncoin.activity.NcoinRecordDetailActivity;
import com.velviria.feelsowarm.ncoin.activity.VerificationCodeActivity;
import com.velviria.feelsowarm.ncoin.activity.WithdrawActivity;
import com.velviria.feelsowarm.ncoin.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.fragment.WebBrowserFragment;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderAsync;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.pay.wxpay.WxPayCallbackHolder;
import oms.mmc.web.MMCJsCallJava;
import server.Store;

/**
 * The N-coin pages from Me › N币 (NL://ncoin/main) against the API stand-in: the balance and the
 * records behind it; a recharge order, paid with Alipay, which answers unpaid; a talent's gift income
 * moved to the recharge wallet and withdrawn to the bank card; a bank card added with the SMS
 * code, listed and deleted; a pushed web page paying its order on the pay service, where
 * Alipay answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class NcoinJobsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        forgetPayments();
    }

    /** What a payment leaves in the process: the chosen pay way, the pay callbacks, the flow and the order task. */
    static void forgetPayments() throws Exception {
        SpUtils.remove("pay_way_cache");
        WXPayCallBackInstance.getInstance().reset();
        WxPayCallbackHolder.getInstance().clear();
        MMCPayController.payFlow = MMCPayController.MMCPayFlow.NONE;
        Field orderAsync = OrderAsync.class.getDeclaredField("instance");
        orderAsync.setAccessible(true);
        orderAsync.set(null, null);
    }

    private static String row(RecyclerView list, int position, int id) {
        View item = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceAndRecordsShowWhatMovedTheCoins() {
        Store.User me = run.signIn("13800000111", "小雨");
        run.store.addRecharge(me.id, 600, LocalDate.now());
        run.store.moveCoins(me.id, -100, 0, "gift", "送礼物给晚风");
        run.store.moveCoins(me.id, 0, 80, "gift", "收到南栀的礼物");

        Activity main = run.open("NL://ncoin/main");
        AppRun.waitFor(() -> "500".equals(AppRun.text(main, R.id.ncoin_my_coin_balance)));
        assertEquals("80", AppRun.text(main, R.id.ncoin_my_coin_income));

        NcoinRecordDetailActivity records = run.tap(main, R.id.ncoin_record_the_detail);
        RecyclerView list = records.findViewById(R.id.ncoin_record_list);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 3);
        AppRun.settle();
        assertEquals("收到南栀的礼物", row(list, 0, R.id.ncoin_record_item_intro));
        assertEquals("+80", row(list, 0, R.id.ncoin_record_item_coin));
        assertEquals("-100", row(list, 1, R.id.ncoin_record_item_coin));
        assertEquals("充值600N币", row(list, 2, R.id.ncoin_record_item_intro));
        assertEquals("+600", row(list, 2, R.id.ncoin_record_item_coin));
        assertEquals("680 N币", AppRun.text(records, R.id.ncoin_record_income_count));
        assertEquals("100 N币", AppRun.text(records, R.id.ncoin_record_expenditure_count));

        // the type picker: 消费 lists what was spent, with its total
        run.tap(records, R.id.ncoin_record_type_select);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((WheelView) picker.getWindow().findViewById(R.id.ncoin_type_picker_view)).setCurrentItem(2);
        picker.getWindow().findViewById(R.id.set).performClick();
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1);
        AppRun.settle();
        assertEquals("送礼物给晚风", row(list, 0, R.id.ncoin_record_item_intro));
        assertEquals("消费", AppRun.text(records, R.id.ncoin_record_overview_subdivision_describe));
        assertEquals("100 N币", AppRun.text(records, R.id.ncoin_record_overview_subdivision_count));
    }

    @Test
    public void rechargeCreatesTheOrderAndAlipayAnswersUnpaid() {
        Store.User me = run.signIn("13800000112", "阿树");
        Activity main = run.open("NL://ncoin/main");
        NcoinRechargeActivity recharge = run.tap(main, R.id.ncoin_my_coin_recharge);
        TableLayout packages = recharge.findViewById(R.id.ncoin_pay_list);
        ViewGroup payWays = recharge.findViewById(R.id.ncoin_payway_list);
        AppRun.waitFor(() -> packages.getChildCount() == 2 && payWays.getChildCount() == 2);
        // a first recharge: the bonus shows and only packages can be bought
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.ncoin_qualification_first_charge).getVisibility());
        TableRow firstRow = (TableRow) packages.getChildAt(0);
        assertEquals("充60送6", ((TextView) firstRow.getChildAt(0).findViewById(R.id.ncoin_pay_item_coin_num)).getText().toString());
        assertEquals("支付宝", ((TextView) payWays.getChildAt(0).findViewById(R.id.ncoin_payway_name)).getText().toString());

        run.tap(recharge, firstRow.getChildAt(0));
        run.tap(recharge, R.id.ncoin_pay_confirm);
        AppRun.waitFor(() -> "充值失败".equals(AppRun.lastToast()));

        List<Store.RechargeOrder> orders = run.store.rechargeOrders(me.id);
        assertEquals(1, orders.size());
        assertEquals("ali_pay", orders.get(0).channel.channelType);
        assertEquals(66, orders.get(0).coins + orders.get(0).bonus);
        assertFalse(orders.get(0).paid);
        assertEquals(0, me.coin);
        assertEquals("0", AppRun.text(recharge, R.id.ncoin_my_coin_balance));
    }

    private static void confirmDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getWindow().findViewById(com.velviria.plat.base.R.id.base_dialog_right_text).performClick();
        AppRun.settle();
    }

    @Test
    public void incomeGoesToTheRechargeWalletAndToTheBankCard() {
        Store.User me = run.store.createUser("13800000113", "南栀", 0);
        me.type = UserInfo.USER_TYPE_TALENT;
        run.signIn(me.phone, me.name);
        run.store.moveCoins(me.id, 0, 3000, "gift", "收到晚风的礼物");
        run.store.addBankCard(me.id, "6222020200112233446", "中国工商银行", "北京分行", me.phone);
        Activity main = run.open("NL://ncoin/main");
        AppRun.waitFor(() -> "3000".equals(AppRun.text(main, R.id.ncoin_my_coin_income)));

        // 转出充值钱包: 1000 of income become 500 coins
        WithdrawActivity transfer = run.tap(main, R.id.ncoin_my_coin_tixian);
        TabLayout tabs = transfer.findViewById(R.id.ncoin_withdraw_tab_layout);
        tabs.getTabAt(1).select();
        ((EditText) transfer.findViewById(R.id.ncoin_transfer_recharge_wallet_view_transfer_num)).setText("1000");
        run.tap(transfer, R.id.ncoin_activity_withdraw_ncoin_amount_comfirm);
        confirmDialog();
        assertEquals("转出成功", AppRun.lastToast());
        assertTrue(transfer.isFinishing());
        assertEquals(500, me.coin);
        assertEquals(2000, me.incomeCoin);
        AppRun.waitFor(() -> "500".equals(AppRun.text(main, R.id.ncoin_my_coin_balance)));

        // 提现到银行卡: the whole income, 200.00 yuan, waits to be paid out
        WithdrawActivity withdraw = run.tap(main, R.id.ncoin_my_coin_tixian);
        AppRun.waitFor(() -> "200.00".equals(AppRun.text(withdraw, R.id.ncoin_activity_withdraw_amount)));
        run.tap(withdraw, R.id.ncoin_activity_withdraw_ncoin_amount_comfirm);
        assertEquals("确认提现200.00?", ((TextView) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow()
                .findViewById(com.velviria.plat.base.R.id.tv_1)).getText().toString());
        confirmDialog();
        assertEquals(0, me.incomeCoin);
        assertEquals(2000, run.store.pendingWithdrawal(me.id).income);
        assertEquals("withdraw", run.store.coinRecords(me.id).get(0).kind);
    }

    @Test
    public void aBankCardIsAddedWithTheSmsCodeListedAndDeleted() {
        Store.User me = run.store.createUser("13800000114", "晚风", 0);
        me.type = UserInfo.USER_TYPE_TALENT;
        run.store.setRealName(me.id, "李晚风", "110101199003070011", me.phone);
        run.signIn(me.phone, me.name);
        Activity main = run.open("NL://ncoin/main");
        WithdrawActivity withdraw = run.tap(main, R.id.ncoin_my_coin_tixian);

        // the action bar's 银行卡: no card yet
        BankCardActivity cards = run.tap(withdraw, withdraw.getSupportActionBar().getCustomView());
        AppRun.waitFor(() -> cards.findViewById(R.id.ncoin_activity_bank_card_empty).getVisibility() == View.VISIBLE);
        AddBankCardActivity add = run.tap(cards, R.id.ncoin_activity_add_bank_card_btn);
        AppRun.waitFor(() -> me.phone.equals(AppRun.text(add, R.id.ncoin_activity_add_bank_card_phone)));
        assertEquals("请添加李晚风的银行卡", AppRun.text(add, R.id.ncoin_activity_add_bank_card_name_text));
        EditText number = add.findViewById(R.id.ncoin_activity_add_bank_card_number);
        number.setText("6222020200112233446");
        add.findViewById(R.id.ncoin_activity_add_bank_card_subbranch).requestFocus();
        ((EditText) add.findViewById(R.id.ncoin_activity_add_bank_card_subbranch)).setText("北京中关村支行");
        assertEquals("中国工商银行", AppRun.text(add, R.id.ncoin_activity_add_bank_card_bank));

        // the code the SMS brought to the card's phone
        VerificationCodeActivity verify = run.tap(add, R.id.ncoin_activity_add_bank_card_next);
        AppRun.waitFor(() -> run.store.verifyCode(me.phone) != null);
        ((EditText) verify.findViewById(R.id.activity_verification_code)).setText(run.store.verifyCode(me.phone));
        run.tap(verify, R.id.activity_verification_code_time_comfirm);
        AppRun.waitFor(() -> cards.findViewById(R.id.ncoin_activity_bank_card_list).getVisibility() == View.VISIBLE);
        assertEquals("银行卡添加成功", AppRun.lastToast());
        assertTrue(verify.isFinishing() && add.isFinishing());
        assertEquals("中国工商银行", AppRun.text(cards, R.id.ncoin_bank_card_item_bank_name));
        assertEquals("3446", AppRun.text(cards, R.id.ncoin_bank_card_item_card_number));
        assertEquals("手机尾号：0114", AppRun.text(cards, R.id.ncoin_bank_card_item_phone));
        assertEquals("北京中关村支行", run.store.bankCards(me.id).get(0).subbranch);

        // 删除 from the action bar's more button
        run.tap(cards, cards.getSupportActionBar().getCustomView());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(R.id.ncoin_dialog_bankcard_more_delete).performClick();
        AppRun.waitFor(() -> cards.findViewById(R.id.ncoin_activity_bank_card_empty).getVisibility() == View.VISIBLE);
        assertEquals("删除成功", AppRun.lastToast());
        assertTrue(run.store.bankCards(me.id).isEmpty());
    }

    @Test
    public void aPushedPagePaysItsOrderAndAlipayAnswersUnpaid() throws Exception {
        run.signIn("13800000115", "小暖");
        run.store.addPayPoint("100215", "2025年运程详批", "2025年运程详批一份", "9.90");

        // the push that opens a page in the app
        String url = run.server.url() + "/h5/fortune?order=W115";
        Intent pushed = new Intent().putExtra("body", "{\"msg_id\":\"uAn115\",\"body\":{\"custom\":\"\"},\"extra\":{\"action\":\"102\",\"actioncontent\":\"" + url + "\"}}");
        SystemPushActivity push = Robolectric.buildActivity(SystemPushActivity.class, pushed).setup().get();
        push.onMessage(pushed);
        WebBrowserActivity web = run.next(push);

        // the page asks to pay its order through the JS bridge
        WebView page = ((WebBrowserFragment) web.getSupportFragmentManager().getFragments().get(0)).webView;
        MMCJsCallJava bridge = (MMCJsCallJava) shadowOf(page).getJavascriptInterface("lingjiWebApp");
        bridge.MMCOnlinePay("{\"order_id\":\"W115\",\"pay_point\":\"100215\",\"price\":\"9.90\"}");
        MMCPayActivity pay = run.next(web);
        AppRun.waitFor(() -> AppRun.text(pay, com.velviria.sdk_pay.R.id.com_velviria_pay_duct_name).contains("2025年运程详批一份"));

        run.tap(pay, com.velviria.sdk_pay.R.id.com_velviria_pay_button);
        AppRun.waitFor(pay::isFinishing);
        assertEquals(pay.getString(com.velviria.sdk_pay.R.string.com_velviria_pay_ali_unavailable), AppRun.lastToast());
        assertEquals(PayIntentParams.PAY_STATUS_FAIL, shadowOf(pay).getResultCode());
        List<Store.PayOrder> orders = run.store.payOrders();
        assertEquals(1, orders.size());
        assertEquals("W115", orders.get(0).onlineOrderId);
        assertEquals(AppUtils.getProductId(), orders.get(0).appId);
        assertEquals("1", orders.get(0).payId);
        assertFalse(orders.get(0).paid);
    }
}
