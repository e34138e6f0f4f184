package com.velviria.feelsowarm.ncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.ApiAnswers;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.ncoin.activity.AddBankCardActivity;
import com.velviria.feelsowarm.ncoin.activity.VerificationCodeActivity;
import com.velviria.feelsowarm.ncoin.activity.WithdrawActivity;
import com.velviria.feelsowarm.service.user.UserService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;


/**
 * Withdraw and bank card checks of the N-coin screens: the transfer amount (even, not above the
 * gift income), the bank withdrawal (2000 coins, a bound card first), and the bank card form (bank
 * named from the card number, every field needed), with the API answered in process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class WithdrawRulesTest {

    @After
    public void tearDown() {
        ApiAnswers.reset();
        Router.getInstance().removeService(UserService.class.getSimpleName());
    }

    private static WithdrawActivity openWithdraw(boolean talent, int income, int bankCard) {
        Object user = Proxy.newProxyInstance(WithdrawRulesTest.class.getClassLoader(), new Class[]{UserService.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? (Boolean) talent : null);
        Router.getInstance().addService(UserService.class.getSimpleName(), user);
        ApiAnswers.on("/ncoin/withdraw/balance", "{\"code\":200,\"income_coin\":" + income + ",\"coin\":0,\"money\":\""
                + income / 10 + ".00\",\"is_bank_card\":" + bankCard + ",\"is_withdraw\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class)
                .putExtra("data", "income").putExtra("data1", false);
        WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        TextView coins = a.findViewById(R.id.ncoin_activity_withdraw_ncoin_amount);
        ApiAnswers.waitFor(() -> String.valueOf(income).equals(coins.getText().toString()));
        return a;
    }

    private static String latestDialogText(int id) {
        return ((TextView) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(id)).getText().toString();
    }

    @Test
    public void transferAmountMustBeEvenAndNotAboveTheIncomeAndHalfOfItArrives() {
        WithdrawActivity a = openWithdraw(false, 1000, 1);
        EditText amount = a.findViewById(R.id.ncoin_transfer_recharge_wallet_view_transfer_num);
        TextView actual = a.findViewById(R.id.ncoin_transfer_recharge_wallet_view_actual_transfer_num);
        TextView confirm = a.findViewById(R.id.ncoin_activity_withdraw_ncoin_amount_comfirm);

        amount.setText("7");
        assertEquals("转出的N币数量需为偶数", ShadowToast.getTextOfLatestToast());
        assertEquals("3.5", actual.getText().toString());
        amount.setText("1002");
        assertEquals("转出的N币数量不能超过礼物收益", ShadowToast.getTextOfLatestToast());
        amount.setText("");
        assertEquals("请输入转出的N币数量", ShadowToast.getTextOfLatestToast());
        confirm.performClick();
        assertEquals(null, ShadowAlertDialog.getLatestDialog());

        amount.setText("1000");
        assertEquals("500", actual.getText().toString());
        confirm.performClick();
        assertEquals("确认转出1000N币？", latestDialogText(com.velviria.plat.base.R.id.tv_1));
        assertEquals("实际转出充值钱包500N币", latestDialogText(com.velviria.plat.base.R.id.tv_2));
    }

    @Test
    public void bankWithdrawalNeedsTwoThousandCoinsAndABoundCard() {
        WithdrawActivity poor = openWithdraw(true, 1999, 1);
        TextView confirm = poor.findViewById(R.id.ncoin_activity_withdraw_ncoin_amount_comfirm);
        assertFalse(confirm.isEnabled());
        confirm.performClick();
        assertEquals("礼物收益满2000N币才可提现", ShadowToast.getTextOfLatestToast());

        WithdrawActivity a = openWithdraw(true, 2000, 0);
        confirm = a.findViewById(R.id.ncoin_activity_withdraw_ncoin_amount_comfirm);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        Intent addCard = shadowOf(a).getNextStartedActivity();
        assertEquals(AddBankCardActivity.class.getName(), addCard.getComponent().getClassName());
        assertEquals(1, addCard.getIntExtra("type_origin_", 0));
        assertEquals("income", addCard.getStringExtra("coin_type"));

        // the card form reports the new card; the next tap asks to confirm the amount
        EventMessage bound = new EventMessage();
        bound.setCode(20001);
        EventBusUtils.post(bound);
        confirm.performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertEquals("确认提现200.00?", latestDialogText(com.velviria.plat.base.R.id.tv_1));
    }

    @Test
    public void bankCardFormNamesTheBankFromTheNumberAndNeedsEveryField() {
        ApiAnswers.on("/ncoin/bank/real/info", "{\"real_name\":\"张三\",\"phone\":\"13800000000\",\"id_number\":\"110101199003070000\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBankCardActivity.class)
                .putExtra("type_origin_", 1).putExtra("coin_type", "income");
        AddBankCardActivity a = Robolectric.buildActivity(AddBankCardActivity.class, intent).setup().get();
        EditText number = a.findViewById(R.id.ncoin_activity_add_bank_card_number);
        EditText bank = a.findViewById(R.id.ncoin_activity_add_bank_card_bank);
        EditText phone = a.findViewById(R.id.ncoin_activity_add_bank_card_phone);
        EditText branch = a.findViewById(R.id.ncoin_activity_add_bank_card_subbranch);
        ApiAnswers.waitFor(() -> "13800000000".equals(phone.getText().toString()));
        assertEquals("请添加张三的银行卡", ((TextView) a.findViewById(R.id.ncoin_activity_add_bank_card_name_text)).getText().toString());

        // leaving the number field names the bank; an unknown number keeps what was typed
        number.requestFocus();
        number.setText("9999990200112233442");
        bank.setText("自填银行");
        bank.requestFocus();
        assertEquals("自填银行", bank.getText().toString());
        number.requestFocus();
        number.setText("6222020200112233446");
        bank.requestFocus();
        assertEquals("中国工商银行", bank.getText().toString());

        a.findViewById(R.id.ncoin_activity_add_bank_card_next).performClick();
        assertEquals("请填写开户支行", ShadowToast.getTextOfLatestToast());
        branch.setText("北京分行");
        phone.setText("");
        a.findViewById(R.id.ncoin_activity_add_bank_card_next).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        phone.setText("13800000000");
        a.findViewById(R.id.ncoin_activity_add_bank_card_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6222020200112233446", next.getStringExtra("data"));
        assertEquals("中国工商银行", next.getStringExtra("data1"));
        assertEquals("北京分行", next.getStringExtra("data3"));
        assertEquals("income", next.getStringExtra("coin_type"));
    }
}
