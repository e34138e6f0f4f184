/*
 * Shows a user's coin income and lets them either withdraw it to a bank card or move it into a
 * recharge wallet, picked through a two-tab layout. The launch extras give a type string and a
 * bind flag. initViews reads them, and loadNcoinData fetches the balance into ncoinData and fills
 * the labels. The tab listener and the confirm click both read selectedTab and ncoinData, and
 * confirmWithdrawOrTransfer validates before showing a confirmation dialog whose right button
 * starts the network call. Event bus messages keep the card-bound flag in ncoinData current, and a
 * successful withdrawal or transfer posts its own event.
 */
package com.velviria.feelsowarm.ncoin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.bean.NcoinData;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.ui.CommonDialog;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.NumberFormatUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.MultipleSizesTxtView;
import com.velviria.feelsowarm.ncoin.R;
import com.velviria.feelsowarm.ncoin.api.NcoinApi;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WithdrawActivity extends BaseWarmFeelingActivity implements TabLayout.OnTabSelectedListener, TextWatcher, View.OnClickListener {

    private static final String TAG = "WithdrawActivity";

    /**
     * Created in initData only for talent or accompany users, so it stays null for others and
     * onClick never matches it.
     */
    private TextView bankCardText;

    private TextView amountText;
    private TextView ncoinAmountText;
    private TextView protocolText;
    private TextView confirmButton;

    private UserService userService;

    private NcoinData ncoinData;

    /**
     * Sent as the type argument of every NcoinApi call here. This default is replaced in initViews
     * by the launch extra.
     */
    private String type = "income";
    private TextView freezeCoinText;
    private TextView instructionsText;
    private TextView personalIncomeText;
    private TextView lobbyIncomeText;
    private View incomeDetailView;
    /**
     * When true, loadNcoinData marks the loaded data as having a bound card.
     */
    private boolean bindOnLoad = false;
    /**
     * Mirrors the tab position: 0 is withdraw to bank card, 1 is transfer to the recharge wallet.
     */
    private int selectedTab = 0;
    private View withdrawToBankView;
    private View rechargeWalletView;
    private TabLayout tabLayout;
    private EditText transferNumInput;
    private TextView actualTransferNumText;
    /**
     * Parsed from transferNumInput on each edit, and 0 while the field is empty.
     */
    private int transferAmount = 0;
    private MultipleSizesTxtView totalView;

    /**
     * An empty or null type only shows a toast and starts nothing. The extras keys "data" and
     * "data1" are the ones initViews reads back.
     */
    public static void launch(Activity activity, String type, boolean bindOnLoad) {
        if(TextUtils.isEmpty(type)) {
            ToastUtils.getInstance().show(activity, R.string.get_data_fail);
        }else {
            Intent intent = new Intent(activity, WithdrawActivity.class);
            intent.putExtra("data", type);
            intent.putExtra("data1", bindOnLoad);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets setUserData receive messages. onDestroy unregisters to match.
        EventBusUtils.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ncoin_activity_withdraw;
    }

    @Override
    protected void initViews() {
        type = getIntent().getStringExtra("data");
        // TextUtils.equals treats a null type as unequal, so the income breakdown stays visible
        // unless the type is exactly "accompany".
        incomeDetailView.setVisibility(TextUtils.equals(type, "accompany")?View.GONE:View.VISIBLE);
        bindOnLoad = getIntent().getBooleanExtra("data1", false);
        setupProtocolText();
        // The balance arrives asynchronously. Until then ncoinData is null, and the confirm paths
        // return early.
        loadNcoinData();
    }

    @Override
    protected void initHook() {
        super.initHook();
        userService = ServiceRouter.getService(UserService.class);
    }

    @Override
    protected void initData() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(Html.fromHtml("<font color=\"black\">提现</font>"));
            actionbar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Only talent or accompany users get a text view at the end of the action bar. Its
            // clicks go through onClick to the bank card screen.
            if(userService.checkIsTalentOrAccompany()) {
                int width = ActionBar.LayoutParams.WRAP_CONTENT;
                int height = ActionBar.LayoutParams.WRAP_CONTENT;
                int layoutMarginRight = Gravity.END;
                ActionBar.LayoutParams lp = new ActionBar.LayoutParams(width, height, layoutMarginRight); // 修改Actionbar
                bankCardText = new TextView(this);
                bankCardText.setTextSize(14);
                bankCardText.setTextColor(Color.DKGRAY);
                bankCardText.setText("银行卡");
                actionbar.setCustomView(bankCardText, lp);
                actionbar.setDisplayShowCustomEnabled(true);
                bankCardText.setOnClickListener(this);
            }
        }

        amountText = findViewById(R.id.ncoin_activity_withdraw_amount);
        ncoinAmountText = findViewById(R.id.ncoin_activity_withdraw_ncoin_amount);
        protocolText = findViewById(R.id.ncoin_activity_withdraw_ncoin_protocol);
        confirmButton = findViewById(R.id.ncoin_activity_withdraw_ncoin_amount_comfirm);
        freezeCoinText = findViewById(R.id.ncoin_activity_withdraw_ncoin_freeze_coin);
        withdrawToBankView = findViewById(R.id.ncoin_withdraw_to_bank_view);
        rechargeWalletView = findViewById(R.id.ncoin_transfer_the_recharge_wallet_view);
        tabLayout = findViewById(R.id.ncoin_withdraw_tab_layout);
        confirmButton.setOnClickListener(this);

        transferNumInput = findViewById(R.id.ncoin_transfer_recharge_wallet_view_transfer_num);
        // Capping input at 9 characters keeps the largest all-digit value, 999,999,999, below
        // Integer.MAX_VALUE, 2,147,483,647, so parseInt in afterTextChanged cannot overflow on
        // digits.
        transferNumInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
        actualTransferNumText = findViewById(R.id.ncoin_transfer_recharge_wallet_view_actual_transfer_num);
        transferNumInput.addTextChangedListener(this);

        totalView = findViewById(R.id.ncoin_transfer_recharge_wallet_view_total);

        instructionsText = findViewById(R.id.ncoin_withdraw_instructions_tv);
        personalIncomeText = findViewById(R.id.personal_income_tv);
        lobbyIncomeText = findViewById(R.id.lobby_income_tv);
        incomeDetailView = findViewById(R.id.income_detail_view);

        TabLayout.Tab firstTab = tabLayout.newTab().setText("提现到银行卡");
        TabLayout.Tab secondTab = tabLayout.newTab().setText("转出充值钱包");
        tabLayout.addTab(firstTab);
        tabLayout.addTab(secondTab);
        // Registered before the select calls below, so selecting the second tab runs onTabSelected
        // to set the button and visible panel.
        tabLayout.addOnTabSelectedListener(this);

        // Other users are locked to the wallet transfer. Both the tab strip and the protocol line
        // are hidden.
        if(userService!=null && userService.checkIsTalentOrAccompany()) {
            selectedTab = 0;
            firstTab.select();
            tabLayout.setVisibility(View.VISIBLE);
            protocolText.setVisibility(View.VISIBLE);
        } else {
            selectedTab = 1;
            secondTab.select();
            tabLayout.setVisibility(View.GONE);
            protocolText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, and the two checks are independent.
        if(v == confirmButton) {
            confirmWithdrawOrTransfer();
        }
        if(v == bankCardText) {
            BankCardActivity.start(this);
        }
    }

    private void confirmWithdrawOrTransfer() {
        // For the bank path the checks run in order: data loaded, card bound, no withdrawal
        // already pending, balance of at least 2000. The first failure returns before any dialog.
        if(selectedTab == 0) {

            if(ncoinData == null) {
                return;
            }

            if(!ncoinData.isBindbankCard()) {
                // Without a bound card the user is sent to add one, with the current type passed
                // along.
                AddBankCardActivity.start(getActivity(), 1, type);
                return;
            }

            if(!ncoinData.canPutForward()) {
                AccompanyCloseTipsDialog dialog =  new AccompanyCloseTipsDialog(getActivity());
                dialog.setTexts("当前已有正在进行中的提现申请，请提现成功后重新发起，谢谢你的配合！", "", "好的").hideCancelButton().showDialog();
                return;
            }

            // A balance of 1999 stops here with a toast, while 2000 goes on to the dialog.
            if (ncoinData.getIncomeCionBalance() < 2000) {
                ToastUtils.getInstance().show(this, R.string.with_draw_limit);
                return;
            }

            CommonDialog.create(this)
                    .setTitle("确认提现" + ncoinData.getMoney() + "?")
                    .setMessage("提交后将在1个工作日内处理 节假日顺延")
                    .setLeftText("再想想")
                    .setRightText("确认提交")
                    .setRightClickListener(mCommonListener -> {
                        withdrawToBank();
                    }).show();
        }
        // Written as a separate if. Nothing in the bank branch changes selectedTab, so only one
        // branch runs per click.
        if(selectedTab == 1) {
            if(!validateTransferAmount(transferAmount)) {
                return;
            }

            // The wallet receives half the coins by integer division: 100 coins show as 50.
            // Validation has already rejected odd amounts, so nothing is lost to rounding.
            CommonDialog dialog= CommonDialog.create(this)
                    .setTitle("确认转出" + transferAmount + "N币？")
                    .setMessage("实际转出充值钱包" + transferAmount / 2 + "N币")
                    .setLeftText("再想想")
                    .setRightText("确认提交")
                    .setRightClickListener(mCommonListener -> {
                        transferToRecharge();
                    });
            dialog.show();
        }
    }

    private void transferToRecharge() {
        LoadingUtils.showLoading(this);
        // Loading is dismissed first in the callback, whatever the outcome.
        NcoinApi.exchangeCoin(getActivity(), getTagName(), type, transferAmount, (response)->{
           LoadingUtils.dismissLoading(this);
           // A missing response becomes null, and the failure toast then falls back to the
           // transfer_fail string.
           HttpBaseModel model = response.orElseGet(() -> null);
           if(model != null && model.isStatusSuccess()) {
               ToastUtils.getInstance().show(getActivity(), R.string.transfer_success);
               // The event goes out before finish, so listeners can refresh while this screen
               // closes.
               postWithdrawEvent();
               finish();
           } else {
               ToastUtils.getInstance().showModelMsgOr(getActivity(), model, R.string.transfer_fail);
           }
        });
    }

    private void withdrawToBank() {
        LoadingUtils.showLoading(this);
        // Success means a non-null result whose isStateActive is true. Anything else shows the
        // state message or the with_draw_fail fallback.
        NcoinApi.addWithdraw(this, TAG, type, result -> {
            LoadingUtils.dismissLoading(this);
            if (result != null && result.isStateActive()) {
                AccompanyCloseTipsDialog dialog = new AccompanyCloseTipsDialog(getActivity());
                dialog.setTexts("提交成功，提现金额将在次日工作日内到账，逢周末和法定节假日顺延，请耐心等待，谢谢！","","好的")
                        .hideCancelButton().setOkCallback(new BaseCallBack() {
                    @Override
                    public void call(Object o) {
                        handleOk((Boolean)o);
                    }

                    public void handleOk(Boolean isOk) {
                        finish();
                    }
                }).showDialog();
                // Posted as soon as the dialog shows, without waiting for the user to press OK.
                postWithdrawEvent();
            } else {
                ToastUtils.getInstance().showStateMsg(this, result, R.string.with_draw_fail);
            }
        });
    }

    private void postWithdrawEvent() {
        EventMessage message = new EventMessage();
        // Code 20002 is the one posted after a successful withdrawal or transfer.
        message.setCode(20002);
        EventBusUtils.post(message);
    }

    private void setupProtocolText() {
        protocolText.setText("提现即已阅读并同意");
        SpannableString spannableString = new SpannableString("《暖流达人提现协议》");
        // The clickable span covers the whole bracketed title and is appended after the plain
        // prefix.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            @AutoDataInstrumented
            public void onClick(@NonNull View widget) {
                // The click is tracked before MineService opens the protocol page in a web view.
                AutoDataTracker.trackViewOnClick(widget);
                ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).goWebViewActivity(getActivity(), null, "https://h5.sample-host.example/darenWithdrawProtocol");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default link underline and paints the span in a fixed colour.
                ds.setUnderlineText(false);
                ds.setColor(0xFFFF4478);
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.append(spannableString);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
        switch (selectedTab) {
            case 0:
                // Withdrawal needs at least 2000 income coins, the same threshold
                // confirmWithdrawOrTransfer checks on click.
                confirmButton.setEnabled(ncoinData == null || ncoinData.getIncomeCionBalance() < 2000 ? false : true);
                withdrawToBankView.setVisibility(View.VISIBLE);
                rechargeWalletView.setVisibility(View.GONE);
                confirmButton.setText("确定提现");
                instructionsText.setText(getResources().getString(R.string.ncoin_cash_withdrawal_instructions));
                break;
            case 1:
                // Always enabled on the wallet tab, because validateTransferAmount runs on the
                // click instead.
                confirmButton.setEnabled(true);
                withdrawToBankView.setVisibility(View.GONE);
                rechargeWalletView.setVisibility(View.VISIBLE);
                confirmButton.setText("确定转换");
                instructionsText.setText(getResources().getString(R.string.ncoin_cash_change_instructions));
                break;
        }
    }

    private void loadNcoinData() {
        NcoinApi.getWithdrawBalance(this, getTagName(), type, response->{
            // an empty response counts as a failed request
            Boolean requestError = response.map(HttpBaseModel::isRequestError).orElseGet(() -> true);
            if(requestError) {
                ToastUtils.getInstance().show(getActivity(), R.string.get_date_fail_retry);
                return;
            }
            ncoinData = response.get();
            if(bindOnLoad) {
                ncoinData.setHasBindbankCard();
            }
            // Applies the same rule as onTabSelected again. The tab may have been chosen before
            // the data arrived, when the button was disabled for lack of a balance.
            confirmButton.setEnabled(selectedTab == 0?(ncoinData.getIncomeCionBalance() < 2000 ? false : true):true);
            refreshViews();
        });
    }

    private void refreshViews() {
        if(ncoinData == null) {
            finish();
        }
        // Fills the amount, balance, status message, total and the two per-source income lines
        // from the loaded data.
        amountText.setText(ncoinData.getMoney());
        ncoinAmountText.setText(String.valueOf(ncoinData.getIncomeCionBalance()));
        freezeCoinText.setText(ncoinData.getStatus_msg());
        showTotalIncome(ncoinData.getIncomeCionBalance());
        personalIncomeText.setText("个人开播收益："+ncoinData.getLiveCoin());
        lobbyIncomeText.setText("多人厅收益："+ncoinData.getLobbyCoin());
    }

    /**
     * The validation result is ignored here and serves only to toast while typing. The preview
     * shows half as a formatted decimal.
     */
    private void updateActualAmount(int amount) {
        validateTransferAmount(amount);
        actualTransferNumText.setText(NumberFormatUtils.getNumberFormat().format(amount/2d));
    }

    /**
     * Checks run in order, and the first failing one toasts and returns false. Missing data
     * returns false with no toast.
     */
    private boolean validateTransferAmount(int amount) {
        if(ncoinData == null) {
            return false;
        }

        if(amount == 0) {
            ToastUtils.getInstance().show(this, R.string.please_input_transfer_ncoin);
            return false;
        }

        // An odd entry such as 7 is rejected, since only even amounts halve without a remainder.
        if(amount % 2 == 1) {
            ToastUtils.getInstance().show(this, R.string.ncoin_even_format);
            return false;
        }

        // For example, 3000 against a balance of 2500 is refused.
        if(amount > ncoinData.getIncomeCionBalance()) {
            ToastUtils.getInstance().show(this, R.string.ncoin_no_more_than_income);
            return false;
        }
        return true;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Resetting first means a cleared field yields 0, which validateTransferAmount reports as
        // no amount entered.
        transferAmount = 0;
        String str = s.toString();
        if(!TextUtils.isEmpty(str)) {
            transferAmount = Integer.parseInt(str);
        }
        updateActualAmount(transferAmount);
    }


    /**
     * Delivered on the main thread and ignored until the balance has loaded. Code 20001 marks the
     * card as bound and 20003 as unbound, which changes the card check in
     * confirmWithdrawOrTransfer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUserData(EventMessage msg) {
        if(ncoinData == null) {
            return;
        }
        if(msg.getCode() == 20001) {
            ncoinData.setHasBindbankCard();
        } else if(msg.getCode() == 20003) {
            ncoinData.setUnBindbankCard();
        }
    }

    private void showTotalIncome(int income) {
        // Draws the label at size 13 and the income figure at size 20, both in the same grey.
        totalView.setStyledText("礼物收益", 0xFF666666, 13, String.valueOf(income), 0xFF666666, 20);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }
}
