/*
 * Wallet screen that shows recharge, income and companion coin balances and starts the recharge,
 * withdraw and record pages. initViews looks up views and wires clicks; initData then needs those
 * views, gets the user service through the Router, reveals wallets and requests coin data when the
 * user is logged in. The response is stored and saved into the user record, but the balance texts
 * change only when an event bus message with the coin-update key arrives. The fragment is
 * registered on the bus from onCreate to onDestroy, and coded events update the bank-card flag or
 * reload the data.
 */
package com.velviria.feelsowarm.ncoin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.NcoinData;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.ncoin.R;
import com.velviria.feelsowarm.ncoin.activity.AddBankCardActivity;
import com.velviria.feelsowarm.ncoin.activity.NcoinRechargeActivity;
import com.velviria.feelsowarm.ncoin.activity.NcoinRecordDetailActivity;
import com.velviria.feelsowarm.ncoin.activity.WithdrawActivity;
import com.velviria.feelsowarm.service.user.UserService;
import com.umeng.analytics.MobclickAgent;

import oms.mmc.pay.OrderAsync;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面Fragment
 * 暖流电子币
 */
public class MainFragment extends BaseWarmFeelingFragment {
    private ImageView backImage;
    private TextView recordDetailText;
    private TextView balanceText;
    private TextView incomeText;
    private TextView accompanyIncomeText;
    private View rechargeButton;
    private View withdrawButton;
    private View incomeWallet;
    /**
     * Balances stay 0 until a response or coin-update event sets them, so an early recharge click
     * passes 0.
     */
    private int rechargeBalance;
    private int incomeBalance;
    private int accompanyBalance;
    private View accompanyWallet;
    private UserInfo userInfo;
    /**
     * Null until a non-null response arrives; openWithdrawPage uses it to tell whether a bank card
     * is bound.
     */
    private NcoinData ncoinData;
    private RelativeLayout coinContainer;
    private UserService userService;

    @Override
    protected int getLayoutId() {
        return R.layout.ncoin_fragment_main;
    }

    @Override
    protected void initData() {
        userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(getActivity());

        // The income wallet is always shown; the companion wallet appears only when the user's
        // label has isAccompany equal to 1, so a missing user or label keeps it in its layout
        // default state.
        incomeWallet.setVisibility(View.VISIBLE);
        if (userInfo != null) {
            Label label = userInfo.getLabel();
            if (label != null && label.getIsAccompany() == 1) {
                accompanyWallet.setVisibility(View.VISIBLE);
            }
        }
        // accompanyWallet and incomeWallet are used above, so initViews must have run before this
        // method.
        loadNcoinData();
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }


    @Override
    protected void initViews(View view) {
        coinContainer = (RelativeLayout) findView(R.id.ncoin_my_coin_container);
        accompanyIncomeText = (TextView) findView(R.id.ncoin_my_coin_accompany_income);
        accompanyWallet = findView(R.id.ncoin_my_coin_accompany_wallet);
        backImage = (ImageView) findView(R.id.ncoin_my_coin_back);
        recordDetailText = (TextView) findView(R.id.ncoin_record_the_detail);
        balanceText = (TextView) findView(R.id.ncoin_my_coin_balance);
        incomeText = (TextView) findView(R.id.ncoin_my_coin_income);
        rechargeButton = findView(R.id.ncoin_my_coin_recharge);
        withdrawButton = findView(R.id.ncoin_my_coin_tixian);
        incomeWallet = findView(R.id.ncoin_my_coin_income_wallet);

        withdrawButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        recordDetailText.setOnClickListener(this);
        accompanyWallet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the clicked view is matched by identity against the
        // stored views.
        super.onClick(v);
        if (v == rechargeButton) {
            // 充值
            Intent intent = new Intent(getActivity(), NcoinRechargeActivity.class);
            // The current recharge balance and pay type 2 are passed as extras to the recharge
            // screen.
            intent.putExtra("coin_balance", rechargeBalance);
            intent.putExtra("key_pay_type", 2);
            startActivity(intent);
            MobclickAgent.onEvent(getActivity(), "V080_My_Ncurrency_Recharge_click");
        } else if (v == withdrawButton) {
            //暖币提现
            MobclickAgent.onEvent(getActivity(), "V080_My_Ncurrency_Profit_click");
            openWithdrawPage("income");
        } else if (v == backImage) {
            getActivity().finish();
        } else if (v == recordDetailText) {
            startActivity(new Intent(getActivity(), NcoinRecordDetailActivity.class));
            MobclickAgent.onEvent(getActivity(), "V080_My_Ncurrency_Recordingdetail_click");
        } else if (v == accompanyWallet) {
            //陪聊点击提现
            MobclickAgent.onEvent(getActivity(), "V080_My_Ncurrency_Profit_click");
            openWithdrawPage("accompany");
        }
    }

    /**
     * type is "income" or "accompany" from onClick. With loaded data the withdraw page gets the
     * bound-card flag; otherwise, for example when not logged in or when the response was null,
     * the bank card page opens with 1 and the same type.
     */
    private void openWithdrawPage(String type) {
        if (ncoinData != null) {
            WithdrawActivity.launch(getActivity(), type, ncoinData.isBindbankCard());
        } else {
            //未请求到数据，默认未绑卡。去绑卡去。
            AddBankCardActivity.start(getActivity(), 1, type);
        }
    }

    private void loadNcoinData() {
        // When logged out no request is sent and ncoinData stays null.
        if (!userService.isLogin(getContext())) {
            return;
        }

        // The request is tagged with this fragment's tag, and its result goes to applyNcoinData.
        HttpApi.requestNcoinData(getContext(), getTag(), new OrderAsync.OnDataCallBack<NcoinData>() {
            @Override
            public void onCallBack(NcoinData data) {
                applyNcoinData(data);
            }
        });
    }

    /**
     * A null response is ignored and the earlier values are kept. The balances are copied into
     * userInfo, when present, and saved through the service. The text views are not touched here; only
     * setUserData refreshes them.
     */
    private void applyNcoinData(NcoinData data) {
        if (data != null) {
            // Keeping the whole response lets later bank-card events flip its flag in place.
            this.ncoinData = data;
            rechargeBalance = data.getRechargeCionBalance();
            incomeBalance = data.getIncomeCionBalance();
            accompanyBalance = data.getAccompanyCoin();

            if (userInfo != null) {
                userInfo.setRechargeCionBalance(rechargeBalance);
                userInfo.setIncomeCionBalance(incomeBalance);
                userInfo.setAccompanyBalance(accompanyBalance);

                userService.updateUserInfoCoin(getActivity(), userInfo);
            }
        }
    }

    private void showBalances() {
        // Each int is shown as its decimal text, for example 0 becomes "0".
        balanceText.setText(String.valueOf(rechargeBalance));
        incomeText.setText(String.valueOf(incomeBalance));
        accompanyIncomeText.setText(String.valueOf(accompanyBalance));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    /**
     * Runs on the main thread so the text views can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUserData(EventMessage event) {
        // The key check and the code switch below are independent, so one event can refresh the
        // balances and also act on its code.
        if ("user_data_coin_update_".equals(event.getKey())) {
            // 更新用户信息
            if (event.getData() instanceof UserInfo) {
                // The cast cannot fail because the instanceof check above passed.
                UserInfo user = UserInfo.class.cast(event.getData());
                rechargeBalance = user.getRechargeCionBalance();
                incomeBalance = user.getIncomeCionBalance();
                accompanyBalance = user.getAccompanyBalance();

                showBalances();
            }
        }

        switch (event.getCode()) {
            case 20001:
                // Codes 20001 and 20003 only change the bank-card flag of already loaded data;
                // before any response they have no effect.
                if (ncoinData != null) {
                    ncoinData.setHasBindbankCard();
                }
                break;
            case 20002:
                // Code 20002 fetches the data again, which updates the stored values but not the
                // texts.
                loadNcoinData();
                break;
            case 20003:
                if (ncoinData != null) {
                    ncoinData.setUnBindbankCard();
                }
                break;
            default:
                break;
        }
    }
}
