/*
 * Runs the N币 recharge screen. It fills in a grid of coin packages and a row of payment channels,
 * and shows the current balance, which comes from the intent or is fetched. The user picks a
 * package or types a custom yuan amount and picks a channel. The screen then creates an order on
 * the server and passes the order response to PayManager for the ali_pay or wechat_pay channel. A
 * shared counter keeps one progress dialog up until both list requests have answered. The pay
 * callback credits coins locally, stores the updated user, shows a success dialog or checks crown
 * status, and reports the outcome to analytics.
 */
package com.velviria.feelsowarm.ncoin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.router.facade.annotation.RouteNode;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.bean.NcoinData;
import com.velviria.feelsowarm.base.callback.JsonObjectCallBack;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.UserAvatarView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.ncoin.R;
import com.velviria.feelsowarm.ncoin.adapter.RechargeActAdapter;
import com.velviria.feelsowarm.ncoin.api.NcoinApi;
import com.velviria.feelsowarm.ncoin.bean.CoinItem;
import com.velviria.feelsowarm.ncoin.bean.PayWayItem;
import com.velviria.feelsowarm.ncoin.bean.RechargeActModel;
import com.velviria.feelsowarm.ncoin.pay.PayManager;
import com.velviria.feelsowarm.ncoin.view.RechargeActScrollView;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.pay.PayCallback;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.LogPickController;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oms.mmc.util.DensityUtils;

import org.json.JSONObject;

@RouteNode(path = "/recharge", desc = "n币充值页面")
public class NcoinRechargeActivity extends BaseWarmFeelingActivity implements TextWatcher, View.OnClickListener {

    /**
     * Read from the "key_pay_type" intent extra (-1 when absent) and passed through unchanged to
     * createRechargeOrder.
     */
    private int payType;
    private ProgressDialog progressDialog;

    /**
     * Counts list requests still in flight. loadCoinItems and loadPayWays each add one, and
     * hideLoadingIfDone removes one, so the progress dialog closes only when this returns to 0.
     */
    private int requestCount = 0;

    /**
     * Current choices in the UI. Either may change at any time before the user submits.
     */
    private PayWayItem selectedPayWay;
    private CoinItem selectedCoinItem;

    /**
     * Custom amount in yuan, kept between 0 and 10000 by onTextChanged. A value of 0 means no
     * custom amount is entered.
     */
    private int customCoinAmount;
    private TextView coinBalanceView;
    private TextView protocolView;

    private LinearLayout payWayListLayout;
    private TableLayout payListTable;
    private LinearLayout addWxTipLayout;
    private ViewGroup selectedCoinView;
    private UserInfo userInfo;
    private PayCallback payCallback;
    /**
     * Balance shown on screen. It is seeded from the intent or the server, then increased locally
     * after each successful payment.
     */
    private int coinBalance = 0;
    private TextView firstChargeView;
    private View customRechargeView;
    private EditText customMoneyInput;
    private TextView customMoneyNcoinView;
    private RechargeActScrollView rechargeActScrollView;
    private List<RechargeActModel> rechargeActs;

    /**
     * Set from the order response in startPay, and read by reportPayment and setupActionBar once
     * the payment finishes.
     */
    String orderId;
    boolean isFirstPayOrder;
    /**
     * Coin total the server reports for the current order. onPaySuccess compares it with coin plus
     * discount to decide whether to credit the bonus.
     */
    private int totalCoin;
    /**
     * Copies of the selected channel and package taken at submit time. Later changes in the UI do
     * not affect the order being paid, and the pay callbacks and reportPayment read these copies.
     */
    private PayWayItem payWay;
    private CoinItem coinItem;

    private UserService userService;

    /**
     * Set when the coin list response has is_first equal to 1. It switches the package labels to
     * the "充X 送Y" form.
     */
    boolean isFirstCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        saveStateWithValue(3);
        super.onCreate(savedInstanceState);
        setTitleEnabled(false);
        setActionBarBackground(new ColorDrawable(Color.WHITE));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ncoin_activity_ncoin_recharge;
    }


    @Override
    protected void initViews() {
        // The user is cloned so that changes to the coin balance here go to a local copy, which is
        // saved through updateUserInfoCoin. A missing user falls back to an empty UserInfo.
        userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // 用户信息
        UserInfo tempUserInfo = userService.getUserInfo(getActivity());
        if (tempUserInfo != null) {
            this.userInfo = tempUserInfo.clone();
        } else {
            this.userInfo = new UserInfo();
        }

        // progressDialog is created in initData through initProgressDialog, so initData must
        // already have run. The dialog is closed again by hideLoadingIfDone.
        progressDialog.show();

        // 支付完成回调
        payCallback = new PayCallback() {
            @Override
            public void onPaySuccess() {
                //1.发N币
                int actualCoin = coinItem.getCoin();
                // Example: coin 100 and discount 20 with total_coin 120 adds 120 to the balance.
                // If total_coin is 100, only 100 is added and the bonus is not credited.
                int discountCoin = coinItem.getDiscountCoin();
                coinBalance += actualCoin;
                if (discountCoin > 0 && totalCoin == actualCoin + discountCoin) {
                    coinBalance += discountCoin;
                }
                userInfo.setRechargeCionBalance(coinBalance);
                coinBalanceView.setText(String.valueOf(coinBalance));
                userService.updateUserInfoCoin(getActivity(), userInfo);

                // 2.事件上报
                if ("crown".equals(coinItem.getGift())) {
                    setupActionBar();
                    EventMessage message = new EventMessage();
                    message.setCode(15008);
                    EventBusUtils.post(message);
                } else {
                    showPaySuccessDialog();
                }

                reportPayment(true);
            }

            @Override
            public void onPayFailture() {
                ToastUtils.getInstance().show(getActivity(), R.string.ncoin_recharge_fail);
                reportPayment(false);
            }

            @Override
            public void onPayCancel() {
                reportPayment(false);
            }
        };

        // Two of these three calls raise requestCount. loadCoinBalance uses the intent value or
        // its own request, which the counter does not track.
        loadCoinItems();
        loadPayWays();
        loadCoinBalance();
    }

    /**
     * Needs coinItem and payWay, which are set in submitPay before any payment starts. A failure
     * or cancel is sent as "__submit_payment", and a success as "__finish_payment" with extra
     * first-order events. Both outcomes also send a pay event and a PrePay event through
     * LogPickController.
     */
    private void reportPayment(boolean isSuccess) {
        Map<String, String> value = new HashMap<>(4);
        value.put("userid", userInfo.getId());
        value.put("orderid", orderId);
        value.put("item", coinItem.getCoin() + "N币");
        value.put("amount", coinItem.getAmount());

        if (!isSuccess) {
            MobclickAgent.onEvent(getApplicationContext(), "__submit_payment", value);
        } else {
            MobclickAgent.onEvent(this.getApplicationContext(), "__finish_payment", value);
            if (isFirstPayOrder) {
                MobclickAgent.onEvent(this.getApplicationContext(), "__cust_event_1");
                MobclickAgent.onEvent(this.getApplicationContext(), "__custom_pay_first", coinItem.getAmount());
            }
        }

        LogPickController.getInstance().payEvent()
                .item(coinItem.getCoin() + "N币").orderId(orderId)
                .amount(coinItem.getAmount())
                .success(isSuccess)
                .payWay(payWay.getChannelType())
                .build().send();

        LogPickController.getInstance().customEvent("PrePay").put("prepay_money",
                coinItem.getAmount()).put("prepay_way", payWay.getChannelType()).build().send();
    }


    /**
     * Asks the server for crown info tied to this order. The answer is handled in onCrownChecked.
     */
    private void setupActionBar() {
        HttpApi.requestCrownInfo(this, getTagName(), userInfo.getId(), orderId, info -> onCrownChecked(info));
    }

    /**
     * The parameter hides the userInfo field. The success dialog is shown even if the request
     * failed. Event code 15009 is posted only when the returned crown day count is positive.
     */
    private void onCrownChecked(UserInfo userInfo) {
        if (isFinishing()) {
            return;
        }
        showPaySuccessDialog();
        if (userInfo == null || userInfo.isRequestError()) {
            return;
        }

        if (userInfo.getCrownDay() > 0) {
            EventMessage message = new EventMessage();
            message.setCode(15009);
            EventBusUtils.post(message);
        }
    }

    private void showPaySuccessDialog() {
        if (isFinishing()) {
            return;
        }
        // The dialog is shown before its window gets the layout, so the window's views can be
        // looked up only after show().
        final AlertDialog dialog = new AlertDialog.Builder(this, com.velviria.feelsowarm.service.R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.ncoin_dialog_pay_succes);
        dialog.setCancelable(false);
        // The name of the first recharge activity loaded by showRechargeActs is used as the
        // dialog's ad line, when any activities were loaded.
        if (rechargeActs != null && rechargeActs.size() > 0) {
            TextView tvAd = window.findViewById(R.id.pay_success_ad_tv);
            tvAd.setText(rechargeActs.get(0).getName());
        }

        window.findViewById(R.id.ncoin_dialog_pay_succes_confirm).setOnClickListener(v -> dialog.cancel());

    }

    /**
     * 获取用户的N币余额
     */
    private void loadCoinBalance() {
        // An intent value of -1 for "coin_balance" means the caller passed no balance, so it is
        // fetched with requestNcoinData. Otherwise the passed value is shown directly.
        payType = getIntent().getIntExtra("key_pay_type", -1);
        coinBalance = getIntent().getIntExtra("coin_balance", -1);
        if (coinBalance == -1) {

            HttpApi.requestNcoinData(this, getClass().getSimpleName(), (NcoinData data) -> onBalanceLoaded(data));
        } else {
            clearState();
            coinBalanceView.setText(String.valueOf(coinBalance));
        }
    }

    /**
     * A null response leaves the previous balance and its text unchanged.
     */
    private void onBalanceLoaded(NcoinData data) {
        if (data != null) {
            coinBalance = data.getRechargeCionBalance();
            coinBalanceView.setText(String.valueOf(coinBalance));
        }
        clearState();
    }

    /**
     * 需要加载数据的view在这里限制findId
     */
    @Override
    protected void initData() {
        coinBalanceView = findViewById(R.id.ncoin_my_coin_balance);
        protocolView = findViewById(R.id.ncoin_pay_user_protocol);
        payWayListLayout = findViewById(R.id.ncoin_payway_list);
        payListTable = findViewById(R.id.ncoin_pay_list);
        addWxTipLayout = findViewById(R.id.ncoin_add_wx_tip);
        firstChargeView = findViewById(R.id.ncoin_qualification_first_charge);
        customMoneyInput = findViewById(R.id.custom_money_input_ed);
        customMoneyNcoinView = findViewById(R.id.custom_money_ncoin_tv);
        rechargeActScrollView = findViewById(R.id.recharge_act_scroll_view);
        customRechargeView = findViewById(R.id.custom_recharge_view);

        // The input watcher drives customCoinAmount. Only the confirm button is given this
        // activity as its click listener here.
        customMoneyInput.addTextChangedListener(this);
        findViewById(R.id.ncoin_pay_confirm).setOnClickListener(this);

        initProtocolText();
        initProgressDialog();
    }

    /**
     * 展示充值活动信息
     */
    private void showRechargeActs(List<RechargeActModel> rechargeActList) {
        // An empty or null list hides the carousel and leaves rechargeActs unchanged. The success
        // dialog then shows no ad name.
        if (rechargeActList == null || rechargeActList.isEmpty()) {
            rechargeActScrollView.setVisibility(View.GONE);
            return;
        }
        this.rechargeActs = rechargeActList;
        RechargeActAdapter adapter = new RechargeActAdapter(getActivity(), rechargeActList);
        // Each activity stays in view for 5000 ms before the carousel scrolls on.
        rechargeActScrollView.setDuringTime(5000);
        rechargeActScrollView.setVisibility(View.VISIBLE);
        rechargeActScrollView.setAdapter(adapter);
    }

    private void initProtocolText() {
        protocolView.setText(R.string.ncoin_pay_user_protocol_text1);
        // The second string is appended as a whole clickable span that opens the recharge protocol
        // page through MineService. The span is drawn pink with no underline.
        SpannableString spannable = new SpannableString(getText(R.string.ncoin_pay_user_protocol_text2));
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                MineService service = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
                service.goWebViewActivity(NcoinRechargeActivity.this, getString(R.string.ncoin_recharge_protocol), "https://h5.app.example/pay/rechargeProtocol");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FE4278"));
            }
        }, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolView.append(spannable);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 加载支付方式列表
     */
    private void loadPayWays() {
        requestCount++;
        NcoinApi.getPayList(getActivity(), userInfo.getToken(), this, new JsonObjectCallBack() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                // Unlike loadCoinItems, this callback returns before decrementing requestCount
                // when the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                hideLoadingIfDone();
                JSONObject responseObject = response.body();
                if (!response.isSuccessful() || responseObject == null) {
                    return;
                }
                Gson gson = new Gson();
                // The "list" field is parsed with Gson into PayWayItem objects. An empty list
                // makes no channel views and picks no default.
                String listJSON = responseObject.optString("list");
                Type type = new TypeToken<List<PayWayItem>>() {
                }.getType();
                List<PayWayItem> payWays = gson.fromJson(listJSON, type);
                if (payWays == null || payWays.isEmpty()) {
                    clearState();
                    return;
                }
                final List<View> payWayRootViews = new ArrayList<View>();
                for (PayWayItem payWay : payWays) {
                    // Each channel view carries its PayWayItem as a tag. Every channel gets an
                    // equal share of the row width, a 50 dp height and 6/15 dp margins.
                    final View payWayView =  LayoutInflater.from(getActivity()).inflate(R.layout.ncoin_payway_item, payWayListLayout, false);
                    payWayView.setTag(payWay);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            0, DensityUtils.dip2px(getActivity(), 50));
                    layoutParams.weight = 1;
                    layoutParams.leftMargin = DensityUtils.dip2px(getActivity(), 6);
                    layoutParams.rightMargin = DensityUtils.dip2px(getActivity(), 6);
                    layoutParams.topMargin = DensityUtils.dip2px(getActivity(), 15);
                    layoutParams.bottomMargin = DensityUtils.dip2px(getActivity(), 15);
                    ImageView iconView = payWayView.findViewById(R.id.ncoin_payway_icon);
                    final View rootView = payWayView.findViewById(R.id.payway_root_view);
                    payWayRootViews.add(rootView);
                    TextView payWayNameView = payWayView.findViewById(R.id.ncoin_payway_name);
                    payWayNameView.setText(payWay.getName());
                    ImageLoadUtils.loadImage(iconView, payWay.getIconUrl());
                    payWayListLayout.addView(payWayView, layoutParams);
                    payWayView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPayWay = (PayWayItem) v.getTag();
                            // The chosen channel type is saved under "pay_way_cache" so the next
                            // visit can preselect it. The loop below highlights only the clicked
                            // item.
                            SpUtils.putString("pay_way_cache",selectedPayWay.getChannelType());
                            for (View tempRootView : payWayRootViews) {
                                if (tempRootView == rootView) {
                                    tempRootView.setBackgroundResource(R.drawable.ncoin_pay_item_select);
                                } else {
                                    tempRootView.setBackgroundResource(R.drawable.ncoin_pay_item_unselect);
                                }
                            }
                        }
                    });
                }

                // The cache defaults to "ali_pay". The first channel is clicked when the cache
                // holds "ali_pay" or there is only one channel. Any other cached value clicks the
                // second channel, whatever its type is.
                String cacheString = SpUtils.getStringOrDefault("pay_way_cache","ali_pay");
                if(TextUtils.equals(cacheString,"ali_pay") || payWayListLayout.getChildCount() < 2){
                    payWayListLayout.getChildAt(0).performClick();
                }else {
                    payWayListLayout.getChildAt(1).performClick();
                }
                clearState();
            }

            @Override
            public void onError(Response<JSONObject> response) {
                hideLoadingIfDone();
            }
        });
    }

    /**
     * 加载金币列表
     */
    private void loadCoinItems() {
        requestCount++;
        NcoinApi.getCoinList(getActivity(), userInfo.getToken(), this, new JsonObjectCallBack() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                hideLoadingIfDone();
                JSONObject responseObject = response.body();
                if (!response.isSuccessful() || responseObject == null) {
                    clearState();
                    return;
                }
                Gson gson = new Gson();
                String listJSON = responseObject.optString("list");
                String adJSON = responseObject.optString("ad_list");
                // is_first equal to 1 shows the first-charge label and hides the custom amount
                // entry. submitPay then changes its empty-selection toast based on that hidden
                // state.
                String firstJSON = responseObject.optString("is_first");
                Type type = new TypeToken<List<CoinItem>>() {
                }.getType();
                List<CoinItem> coinItems = gson.fromJson(listJSON, type);
                List<RechargeActModel> rechargeActList = gson.fromJson(adJSON, new TypeToken<List<RechargeActModel>>() {
                }.getType());

                if (gson.fromJson(firstJSON, Integer.class).intValue() == 1) {
                    // firstCharge
                    isFirstCharge = true;
                    firstChargeView.setVisibility(View.VISIBLE);
                    customRechargeView.setVisibility(View.GONE);
                }
                showRechargeActs(rechargeActList);
                if (coinItems == null || coinItems.isEmpty()) {
                    clearState();
                    return;
                }

                // Rows hold up to 3 packages, and a package with an icon URL always starts a new
                // row. Example: A, B, C, D, crown E, F gives rows [A,B,C], [D], [E,F].
                TableRow tableRow = null;
                for (int i = 0; i < coinItems.size(); i++) {
                    CoinItem coinItem = coinItems.get(i);
                    String iconUrl = coinItem.getIconUrl();
                    boolean hasCrown = !TextUtils.isEmpty(iconUrl);
                    if (tableRow == null || tableRow.getChildCount() == 3 || hasCrown) {
                        tableRow = createTableRow(payListTable);
                    }
                    View view;
                    if (hasCrown) {
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.ncoin_pay_item_crown,tableRow, false);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                        lp.weight = 1;
                        view.setLayoutParams(lp);

                        ImageView ivCrown = view.findViewById(R.id.iconUrl);
                        ImageLoadUtils.loadWithSize(ivCrown,iconUrl,0);
                    }else{
                        view = LayoutInflater.from(getActivity()).inflate(R.layout.ncoin_pay_item, tableRow, false);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                        lp.weight = 1;
                        view.setLayoutParams(lp);
                    }
                    tableRow.addView(view);
                    view.setTag(coinItem);
                    TextView coinNumView = view.findViewById(R.id.ncoin_pay_item_coin_num);
                    TextView coinPriceView = view.findViewById(R.id.ncoin_pay_item_coin_price);
                    // On a first charge, packages with a bonus whose giftDay is neither 7 nor 30
                    // read like "充100" followed by a pink "送20". All other packages read like
                    // "100N币".
                    if (isFirstCharge && coinItem.getGiftDay() != 7 && coinItem.getGiftDay() != 30 && coinItem.getDiscountCoin() > 0) {
                        String gain = "<font color=\"#FE4278\">" + "送" + coinItem.getDiscountCoin() + "</font>";
                        coinNumView.setText(String.format(Locale.CHINA, "充%d", coinItem.getCoin()));
                        coinNumView.append(Html.fromHtml(gain));
                    } else {
                        coinNumView.setText(String.format(Locale.CHINA, "%dN币", coinItem.getCoin()));
                    }

                    coinPriceView.setText(String.format(Locale.CHINA, "¥%s", coinItem.getAmount()));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewGroup viewGroupTemp = (ViewGroup) v;
                            selectedCoinItem = (CoinItem) v.getTag();
                            // Clearing the input makes onTextChanged reset customCoinAmount to 0.
                            // The empty branch there does not touch selectedCoinItem, so the
                            // selection made just above stays.
                            customMoneyInput.setText("");
                            // Only one package is highlighted at a time. The earlier one returns
                            // to the unselected background and gray text.
                            if (selectedCoinView != null) {
                                selectedCoinView.setBackgroundResource(R.drawable.ncoin_pay_item_unselect);
                                TextView coinNumView = selectedCoinView.findViewById(R.id.ncoin_pay_item_coin_num);
                                coinNumView.setTextColor(0xFF666666);
                            }
                            viewGroupTemp.setBackgroundResource(R.drawable.ncoin_pay_item_select);
                            TextView coinNumView = viewGroupTemp.findViewById(R.id.ncoin_pay_item_coin_num);
                            coinNumView.setTextColor(0xFFFE4278);
                            selectedCoinView = viewGroupTemp;
                        }
                    });
                }
                clearState();
            }

            @Override
            public void onError(Response<JSONObject> response) {
                hideLoadingIfDone();
            }
        });
    }

    private TableRow createTableRow(TableLayout payListTable) {
        TableRow tableRow;
        // Each new row is added straight to the table, so rows keep the order in which they were
        // created.
        tableRow = new TableRow(getApplicationContext());
        payListTable.addView(tableRow);
        return tableRow;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ncoin_pay_confirm) {
            submitPay();
        }

        if (id == R.id.ncoin_pay_crown_description) {
            showCrownDescription();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty input means no custom amount: it shows 0N币 and sets customCoinAmount to 0.
        if (TextUtils.isEmpty(s)) {
            customMoneyNcoinView.setText("0N币");
            customCoinAmount = 0;
        } else {
            try {
                // Typing any digits drops the selected package, so a custom amount and a package
                // are never both in effect.
                if (selectedCoinView != null) {
                    selectedCoinView.setBackgroundResource(R.drawable.ncoin_pay_item_unselect);
                }
                selectedCoinItem = null;
                long moneyNum = Long.parseLong(s.toString());
                // Amounts above 10000 are capped. Setting the text to "10000" calls this method
                // again and shows 100000N币. The cursor goes to index 5, the end of the five
                // characters.
                if (moneyNum > 10000) {
                    customMoneyInput.setText("10000");
                    customMoneyInput.setSelection(5);// 光标移到最后面
                    customMoneyNcoinView.setText("100000N币");
                    customCoinAmount = 10000;
                    return;
                }
                // One yuan buys 10 N币. Example: input 50 shows 500N币 and sets customCoinAmount to
                // 50.
                long ncoin = moneyNum * 10;
                customMoneyNcoinView.setText(ncoin + "N币");
                customCoinAmount = (int) moneyNum;
            } catch (Exception e) {
            }
        }
    }

    private void showCrownDescription() {
        final AlertDialog dialog = new AlertDialog.Builder(this, com.velviria.feelsowarm.service.R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.ncoin_dialog_crown_description);
        dialog.setCancelable(false);
        UserAvatarView headAvatarView = window.findViewById(R.id.ncoin_dialog_crown_purchase_success_head);
        // The user's avatar is shown with the crown flag set to 1 as a preview.
        headAvatarView.setAvatarAndCrown(userInfo.getAvatar(), 1);
        View confirm = window.findViewById(R.id.btn_close);
        confirm.setOnClickListener(v -> dialog.cancel());

    }

    private void hideLoadingIfDone() {
        // The counter is decremented on every call, and the dialog is dismissed only when it
        // reaches 0, meaning both list requests have answered.
        if (--requestCount == 0) {
            try {
                if (progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交支付
     */
    private void submitPay() {
        // Nothing chosen. If the custom entry is hidden because this is a first charge, the toast
        // asks the user to pick a package. Otherwise it asks for a valid amount.
        if (selectedCoinItem == null && customCoinAmount == 0) {
            if (customRechargeView.getVisibility() == View.GONE) {
                ToastUtils.getInstance().show(getActivity(), R.string.please_input_recharge_ncoin);
            } else {
                ToastUtils.getInstance().show(getActivity(), R.string.please_input_format_ncoin);
            }
            return;
        }
        if (selectedPayWay == null) {
            ToastUtils.getInstance().show(getActivity(), R.string.ncoin_pay_fail_text);
            return;
        }
        payWay = selectedPayWay;
        coinItem = selectedCoinItem;
        // A custom amount takes precedence and replaces the package with a built item: id 0, no
        // bonus, coins equal to amount × 10, and the price as a yuan string. Example: 30 yuan
        // gives 300 coins at "30".
        if (customCoinAmount > 0) {
            coinItem = new CoinItem();
            coinItem.setmId(0);
            coinItem.setDiscountCoin(0);
            // 每元兑换10N币，与输入框下方的显示一致
            coinItem.setmCoin(customCoinAmount * 10);
            coinItem.setmAmount(customCoinAmount + "");
        }
        progressDialog.show();
        // The package id and the custom yuan amount are both sent. For a custom order the id is 0,
        // and for a package order customCoinAmount is 0.
        NcoinApi.createRechargeOrder(getActivity(), coinItem.getId(), customCoinAmount, payWay.getChannelId(),
                userInfo.getToken(), this, payType, new JsonObjectCallBack() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject responseObject = response.body();
                        if (!response.isSuccessful() || responseObject == null) {
                            ToastUtils.getInstance().show(getActivity(), R.string.ncoin_pay_fail_text);
                            return;
                        }
                        startPay(responseObject);
                    }

                    @Override
                    public void onError(Response<JSONObject> response) {
                        ToastUtils.getInstance().show(getActivity(), R.string.please_input_format_ncoin);
                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing()) {
                            return;
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    private void startPay(JSONObject responseObject) {
        if (responseObject == null) {
            return;
        }
        // is_first, order_id and total_coin are read from the order response before payment
        // begins. The pay callback and the reports rely on them.
        isFirstPayOrder = responseObject.optInt("is_first") == 1;
        orderId = responseObject.optString("order_id");
        totalCoin = responseObject.optInt("total_coin");
        PayManager payManager = new PayManager();
        // Only "ali_pay" and "wechat_pay" start a payment. Any other channel type does nothing,
        // and no callback fires.
        if (payWay.getChannelType().equals("ali_pay")) {
            payManager.payAlipay(getActivity(), responseObject, payCallback);
        }
        if (payWay.getChannelType().equals("wechat_pay")) {
            payManager.payWechat(getActivity(), responseObject, payCallback);
        }
    }


    /**
     * 由于可能需要加载多个网络请求接口，需要单独显示进度dialog
     */
    private void initProgressDialog() {
        // Built in initData, before initViews shows it. It cannot be cancelled by the user, so
        // only hideLoadingIfDone or the order request's onFinish closes it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.base_loading_text));
        progressDialog.setCancelable(false);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
