/*
 * Runs a payment screen: it loads either a price point or an existing order into the info area,
 * loads and filters the payment channels, and on confirm creates an order if needed, fetches a
 * charge for the chosen channel and hands it to PayHelper. PayHelper reports back through the
 * InnerPayCallback methods, and most outcomes are then settled by querying the order on the
 * server, either at once or, for the WeChat channels, when the fragment resumes. orderModel is the
 * shared state: the order query, order creation and each later check set it, and it is what gets
 * serialized into the activity result. Three panes (pay, success, fail) are swapped by showState.
 */
package com.talvavan.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvavan.pay.http.GsonUtils;
import com.talvavan.pay.http.PayRequest;
import com.talvavan.pay.model.PayChannelModel;
import com.talvavan.pay.model.PayOrderModel;
import com.talvavan.pay.model.PayParams;
import com.talvavan.pay.model.PayPointModel;
import com.talvavan.pay.model.ResultModel;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.ncoin.callback.InnerPayCallback;

import java.util.List;
import java.util.ListIterator;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.widget.ListViewForScrollerView;
import oms.mmc.pay.OrderAsync.OnDataCallBack;

public class PayFragment extends BaseFragment implements OnClickListener, InnerPayCallback {

    private static final String TAG = "PayFragment";

    private LoadStateView infoLoadView;
    private View infoLayout;
    private TextView priceText;
    private TextView nameText;
    private TextView orderText;
    private LoadStateView listLoadView;
    private ListViewForScrollerView channelListView;
    private Button confirmButton;
    /**
     * Index into channels, updated by the adapter's selection callback; it stays 0 until the user
     * picks, so the first remaining channel is the default.
     */
    private int selectedPosition = 0;
    private View payPane;
    private View successPane;
    private View failPane;

    private TextView successContent;
    private TextView failOrderText;
    private TextView successLookButton;
    private TextView failRepayButton;
    private TextView failRecheckButton;

    private TextView failFeedButton;
    /**
     * Read from the arguments in onCreate; an empty orderId in it selects the price-point path, a
     * non-empty one the existing-order path.
     */
    private PayParams params;

    /**
     * Set only on the price-point path; startPay needs this or orderModel before it does anything.
     */
    private PayPointModel pointModel;
    /**
     * Set by the order query, by refreshOrder and by any non-null checkPayResult reply;
     * checkAlreadyPaid, payWithChannel and finishWithStatus all read it.
     */
    private PayOrderModel orderModel;
    private PayListAdapter channelAdapter;
    /**
     * The filtered list the adapter shows; startPay indexes it with selectedPosition.
     */
    private List<PayChannelModel> channels;

    private PayHelper payHelper;

    /**
     * Set just before the WeChat app or H5 page is launched and consumed once in onResume, so
     * returning to the screen triggers a server check.
     */
    private boolean needCheckOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must put PayParams under this key; without it the screen closes
        // before any view or request is made.
        params = (PayParams) getArguments().getSerializable("com_velviria_pay_intent_params");
        if (params == null) {
            getActivity().finish();
            return;
        }

        payHelper = new PayHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every PayRequest call in this fragment is given TAG, so this cancels the requests it
        // issued.
        OkGo.getInstance().cancelTag((Object) TAG);
        // Resets the shared WeChat callback holder so it no longer reports to this fragment.
        payHelper.cancelWxCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pay_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        infoLoadView = view.findViewById(R.id.pay_info_wait);
        infoLayout = view.findViewById(R.id.pay_info);
        priceText = view.findViewById(R.id.pay_info_price);
        orderText = view.findViewById(R.id.pay_info_order);
        nameText = view.findViewById(R.id.pay_info_name);
        listLoadView = view.findViewById(R.id.pay_list_wait);
        channelListView = view.findViewById(R.id.pay_list_view);
        confirmButton = view.findViewById(R.id.pay_confirm_btn);
        confirmButton.setOnClickListener(this);
        // Must run before the loads below so the pane fields exist; it also starts on the pay
        // pane.
        bindStateViews(view);

        // Both loads run side by side with their own loading views, so either can fail and be
        // retried alone.
        loadPayInfo();
        loadChannels();
    }

    private void showPayPane() {
        showState(1);
    }

    /**
     * Shows the fail pane first, then asks for a service link; the feedback button appears only
     * when the reply is non-empty and a global event handle is registered, and its click passes
     * that returned string to the handle.
     */
    private void requestFeedback() {
        showState(3);
        PayRequest.queryServiceLink(getActivity(), TAG, new OnDataCallBack<String>() {
            @Override
            public void onCallBack(String orderId) {
                handleFeedback(orderId);
            }

            void handleFeedback(final String orderId) {
                if (!TextUtils.isEmpty(orderId)) {
                    if (PayHelper.getEventHandle() != null) {
                        failFeedButton.setVisibility(View.VISIBLE);
                        failFeedButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PayHelper.getEventHandle().onHandleFeedBack(getActivity(), orderId);
                            }
                        });
                    }
                }
            }
        });
    }

    // 1: 支付界面, 2: 支付成功, 3: 支付失败
    private void showState(int state) {
        // States 2 and 3 read orderModel, so they need it to be non-null.
        if (state == 1) {
            payPane.setVisibility(View.VISIBLE);
            successPane.setVisibility(View.GONE);
            failPane.setVisibility(View.GONE);
        } else if (state == 2) {
            payPane.setVisibility(View.GONE);
            successPane.setVisibility(View.VISIBLE);
            failPane.setVisibility(View.GONE);
            successContent.setText(String.format("恭喜获得:%s", orderModel.getSubject()));
        } else if (state == 3) {
            payPane.setVisibility(View.GONE);
            successPane.setVisibility(View.GONE);
            failPane.setVisibility(View.VISIBLE);
            failOrderText.setText(String.format("订单号:%s(可复制)", orderModel.getOrderId()));
        }
    }

    /**
     * The feedback button gets no listener here; requestFeedback attaches one only when a link
     * arrives.
     */
    private void bindStateViews(View root) {
        payPane = root.findViewById(R.id.pay_pay_lay);
        successPane = root.findViewById(R.id.pay_success_lay);
        failPane = root.findViewById(R.id.pay_fail_lay);
        successContent = root.findViewById(R.id.pay_succ_content);
        failOrderText = root.findViewById(R.id.pay_fail_order);
        successLookButton = root.findViewById(R.id.pay_succ_look);
        successLookButton.setOnClickListener(this);
        failRepayButton = root.findViewById(R.id.pay_fail_go_repay);
        failRepayButton.setOnClickListener(this);
        failRecheckButton = root.findViewById(R.id.pay_fail_go_recheck);
        failRecheckButton.setOnClickListener(this);
        failFeedButton = root.findViewById(R.id.pay_fail_go_feed);
        showPayPane();
    }

    // 状态: 1 加载中, 2 加载失败, 4 显示内容
    private void showListState(int state) {
        // Swaps between the list and its loading view; the retry click reruns loadChannels.
        LoadStateView.changeState(channelListView, listLoadView, state, new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChannels();
            }
        });
    }

    private void loadChannels() {
        showListState(1);
        PayRequest.queryChannels(getActivity(), TAG, params.getAppId(), new OnDataCallBack<ResultModel<PayChannelModel>>() {
            @Override
            public void onCallBack(ResultModel<PayChannelModel> model) {
                handleChannelResult(model);
            }

            void handleChannelResult(ResultModel<PayChannelModel> model) {
                // A null reply, a missing list or an empty list all show the failed state with
                // retry.
                if (model == null || model.getList() == null || model.getList().isEmpty()) {
                    showListState(2);
                    return;
                }
                bindChannels(model.getList());
                showListState(4);
            }
        });
    }

    /**
     * Drops channels this device cannot use and binds the rest. Example: [alipay_app, wechat_app,
     * wechat_h5] with WeChat not installed leaves [alipay_app]; with the app installed but the SDK
     * class missing it leaves [alipay_app, wechat_h5].
     */
    private void bindChannels(List<PayChannelModel> sources) {
        boolean hasClass = true;
        try {
            //通过判断类是否加载进去了
            Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
        } catch (Exception e) {
            hasClass = false;
        }

        // Checked once, before the loop, and reused for both WeChat marks.
        boolean isWxInstall = PayHelper.isWechatInstalled(getActivity());
        ListIterator<PayChannelModel> iterator = sources.listIterator();
        while (iterator.hasNext()) {
            PayChannelModel model = iterator.next();

            if ("wechat_app".equals(model.getMark()) && (!hasClass || !isWxInstall)) {
                // Removing through the iterator keeps the loop valid while the list shrinks; the
                // passed list is changed in place.
                iterator.remove();
            }

            if ("wechat_h5".equals(model.getMark()) && !isWxInstall) {
                iterator.remove();
            }
        }

        // If filtering emptied the list, it is still shown and startPay then does nothing because
        // channels is empty.
        channels = sources;
        channelAdapter = new PayListAdapter(getActivity(), channels);
        channelListView.setAdapter(channelAdapter);
        channelListView.setOnItemClickListener(channelAdapter);
        channelAdapter.setCallback(new PayListAdapter.OnPosSelectCallback() {
            @Override
            public void onPosSelected(int pos) {
                selectedPosition = pos;
            }
        });
    }

    // 状态: 1 加载中, 2 加载失败, 4 显示内容
    private void showInfoState(int state) {
        // Same swap as showListState but for the info area; retry reruns loadPayInfo.
        LoadStateView.changeState(infoLayout, infoLoadView, state, new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPayInfo();
            }
        });
    }

    private void loadPayInfo() {
        showInfoState(1);
        //如果不是订单， 则传递过来的ID等于空
        if (TextUtils.isEmpty(params.getOrderId())) {
            PayRequest.queryPayPoints(getActivity(), TAG, params, new OnDataCallBack<PayPointModel>() {
                @Override
                public void onCallBack(PayPointModel pointModel) {
                    handlePointResult(pointModel);
                }

                void handlePointResult(PayPointModel pointModel) {
                    if (pointModel == null) {
                        showInfoState(2);
                        return;
                    }

                    // The parameter shadows the field, so the outer instance is named to store it.
                    PayFragment.this.pointModel = pointModel;
                    bindPayInfo(pointModel);
                    showInfoState(4);
                }
            });

        } else {
            //查询已有订单
            PayRequest.queryOrder(getActivity(), TAG, params.getOrderId(), new OnDataCallBack<PayOrderModel>() {
                @Override
                public void onCallBack(PayOrderModel model) {
                    handleOrderResult(model);
                }

                void handleOrderResult(PayOrderModel model) {
                    if (model == null) {
                        showInfoState(2);
                        return;
                    }

                    PayFragment.this.orderModel = model;
                    bindPayInfo(orderModel);
                    showInfoState(4);
                }
            });
        }
    }

    /**
     * Returns true, with a long toast, only when a loaded order is already marked paid; startPay
     * uses it to stop a second charge.
     */
    private boolean checkAlreadyPaid() {
        if (orderModel != null && orderModel.isPay()) {
            Toast.makeText(getActivity(), "此订单已经支付过了，请确认", Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    /**
     * Accepts either model and reads the price, name and order id from it; any other type leaves
     * the defaults (null text, 0 amounts).
     */
    private void bindPayInfo(Object source) {
        String currency = null;
        float origin = 0;
        float amount = 0;
        String subject = null;
        String orderId = null;
        if (source instanceof PayOrderModel) {
            PayOrderModel orderModel = (PayOrderModel) source;
            currency = orderModel.getCurrency();
            origin = orderModel.getOriginalAmount();
            amount = orderModel.getAmount();
            subject = orderModel.getSubject();
            orderId = orderModel.getOrderId();
        } else if (source instanceof PayPointModel) {
            PayPointModel pointModel = (PayPointModel) source;
            currency = pointModel.getCurrency();
            origin = pointModel.getOriginAmount();
            amount = pointModel.getAmount();
            subject = pointModel.getName();
        }

        // Only the warning toast matters here, so the result is ignored.
        checkAlreadyPaid();

        String orderStr = getString(R.string.pay_info_order);
        String nameStr = getString(R.string.pay_info_name);
        String priceStr = getString(R.string.pay_info_price);
        // Example: "USD" gives "$"; "CNY", "JPY", an empty or null currency give "¥".
        String currencyStr = !TextUtils.isEmpty(currency) && !"CNY".equals(currency) && !"JPY".equals(currency) ? "$" : "¥";
        Spanny spanny = new Spanny(priceStr);
        // Example: origin 30.0 and amount 19.9 show a struck "¥ 30.0", four spaces, then "¥ 19.9"
        // colored and 1.3 times larger; with no discount only the second part appears.
        if (origin > amount) {
            spanny.appendSpan(currencyStr + " " + origin, new StrikethroughSpan());
            spanny.append("    ");
        }
        spanny.appendSpans(currencyStr + " " + amount,
                new Object[]{new ForegroundColorSpan(0xFFB74041), new RelativeSizeSpan(1.3F)});

        priceText.setText(spanny);
        nameText.setText(String.format("%s%s", nameStr, subject));
        // The price-point path never sets orderId, so the order line stays hidden until
        // refreshOrder creates an order.
        if (TextUtils.isEmpty(orderId)) {
            orderText.setVisibility(View.GONE);
            orderText.setText(String.format("%s%s", orderStr, ""));
        } else {
            orderText.setVisibility(View.VISIBLE);
            orderText.setText(String.format("%s%s", orderStr, orderId));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            startPay();
        } else if (v == failRepayButton) {
            showPayPane();
        } else if (v == successLookButton) {
            finishSuccess();
        } else if (v == failRecheckButton) {
            // A recheck is only possible once an order exists.
            if (orderModel != null) {
                checkPayResult();
            }
        }
    }

    /**
     * On the price-point path the first call creates an order through refreshOrder, which calls
     * startPay again; the second call then takes the order branch and charges.
     */
    private void startPay() {
        boolean canPay = (orderModel != null || pointModel != null) && channels != null && channels.size() > 0;
        if (!canPay) {
            return;
        }

        if (orderModel != null) {
            if (checkAlreadyPaid()) {
                return;
            }

            try {
                // Any exception from the lookup or the charge call is swallowed, leaving the
                // screen as it was.
                payWithChannel(channels.get(selectedPosition));

            } catch (Exception ignored) {

            }
        } else {
            refreshOrder();
        }
    }

    /**
     * The dialog cannot be dismissed by the user, which blocks a second tap while the order is
     * created.
     */
    private void refreshOrder() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.pay_wait_tip);
        dialog.setCancelable(false);
        dialog.show();
        PayRequest.createOrder(getActivity(), TAG, params, new OnDataCallBack<PayOrderModel>() {
            @Override
            public void onCallBack(PayOrderModel model) {
                handleOrderResult(model);
            }

            void handleOrderResult(PayOrderModel model) {
                dialog.dismiss();
                if (model == null) {
                    Toast.makeText(getActivity(), R.string.pay_net_error, Toast.LENGTH_SHORT).show();
                } else {
                    orderModel = model;
                    // The server may report the new order as already paid, in which case the
                    // screen finishes as a success without charging.
                    if (orderModel.isPay()) {
                        finishSuccess();
                    } else {
                        orderText.setVisibility(View.VISIBLE);
                        String orderStr = getString(R.string.pay_info_order);
                        orderText.setText(String.format("%s%s", orderStr, model.getOrderId()));
                        startPay();
                    }
                }
            }
        });
    }

    /**
     * Requests a charge for this order and channel, then passes the raw reply to the PayHelper
     * method matching the channel mark; any other mark only dismisses the dialog.
     */
    private void payWithChannel(final PayChannelModel channel) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.pay_wait_tip);
        dialog.setCancelable(false);
        dialog.show();

        PayRequest.queryCharge(getActivity(), TAG, orderModel.getOrderId(), channel.getId(), new OnDataCallBack<String>() {
            @Override
            public void onCallBack(String result) {
                handlePayResult(result);
            }

            void handlePayResult(String result) {
                String mark = channel.getMark();
                dialog.dismiss();
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(getActivity(), R.string.pay_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("alipay_app".equals(mark)) {
                    payHelper.payWithAlipay(getActivity(), result, PayFragment.this);
                } else if ("wechat_app".equals(mark)) {
                    // Set before launching so that coming back to this screen checks the order
                    // even if no callback arrives.
                    needCheckOnResume = true;
                    payHelper.payWithWx(getActivity(), result, PayFragment.this);
                } else if ("wechat_h5".equals(mark)) {
                    needCheckOnResume = true;
                    payHelper.payWithH5(getActivity(), result, PayFragment.this);
                }
            }
        });
    }

    /**
     * The server's view of the order settles the outcome: paid finishes as success, anything else
     * shows the fail pane and asks for feedback.
     */
    private void checkPayResult() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.pay_order_check);
        dialog.setCancelable(false);
        dialog.show();
        PayRequest.queryOrder(getActivity(), TAG, orderModel.getOrderId(), new OnDataCallBack<PayOrderModel>() {
            @Override
            public void onCallBack(PayOrderModel model) {
                handleCheckResult(model);
            }

            void handleCheckResult(PayOrderModel model) {
                // If the activity is finishing or destroyed, all UI work is skipped.
                if (PayHelper.isContextInvalid(getActivity())) {
                    return;
                }
                dialog.dismiss();

                // The server reply replaces orderModel when one arrives.
                if (model != null) {
                    orderModel = model;
                }
                // A null reply keeps the previous orderModel but is treated as unpaid.
                if (model == null || !model.isPay()) {
                    Toast.makeText(getActivity(), R.string.pay_check_sign_failed, Toast.LENGTH_SHORT).show();
                    requestFeedback();
                } else {
                    Toast.makeText(getActivity(), R.string.pay_order_check_success, Toast.LENGTH_SHORT).show();
                    finishSuccess();
                }
            }
        });
    }

    /**
     * The result code is always RESULT_OK; the pay_status extra (2 success, 3 failure) carries the
     * outcome, with orderModel as JSON beside it.
     */
    private void finishWithStatus(int status) {
        Intent intent = new Intent();
        intent.putExtra("pay_order_data", GsonUtils.toJson(orderModel));
        intent.putExtra("pay_status", status);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void finishSuccess() {
        finishWithStatus(2);
    }

    private void finishFailure() {
        finishWithStatus(3);
    }

    @Override
    public void onPaySuccess() {
        // A client-side success only starts a server check; finishing happens in checkPayResult.
        if (PayHelper.isContextInvalid(getActivity())) {
            return;
        }

        checkPayResult();
    }

    @Override
    public void onPayFailture() {
        if (PayHelper.isContextInvalid(getActivity())) {
            return;
        }

        // Example: with no orderId passed in, the order was made here, so the server is asked;
        // with a passed-in orderId the screen closes with status 3 at once.
        if (TextUtils.isEmpty(params.getOrderId())) {
            checkPayResult();
        } else {
            finishFailure();
        }
    }

    @Override
    public void onPayCancel() {
        // 取消支付，还是让用户再点击一下
        showPayPane();
    }

    /**
     * Lets other code ask for the same resume-time check the WeChat channels use.
     */
    public void markNeedCheckOnResume() {
        this.needCheckOnResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needCheckOnResume) {
            // Cleared before checking so one launch produces one check; with no orderModel nothing
            // is queried.
            needCheckOnResume = false;
            if (orderModel != null) {
                checkPayResult();
            }
        }
    }
}
