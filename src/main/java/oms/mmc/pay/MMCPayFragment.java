/*
 * Runs a checkout screen. It reads the pay parameters from the fragment arguments and prepares a
 * handler for each payment channel that is enabled and present on the device. It then loads the
 * product and price details and the list of pay methods, and starts payment for the method the
 * user picks through MMCPayController. In version 2 that data comes from server requests;
 * otherwise pay methods come from an online config string or built-in defaults. The controller
 * reports back through the OnOrderResult callbacks, which set the shared resultCode and either
 * close the activity with payIntent as its result or return to the detail layout. resultCode is
 * 1003 at start and after cancel, 1004 once a payment has started, 1001 on success and 1002 on
 * failure; the pay button and the resume check branch on it.
 */
package oms.mmc.pay;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.MMCHttpClient;
import com.velviria.base.http.error.HttpError;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.sdk_pay.R;

import java.util.List;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.core.ActivityLifeCallback;
import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.pay.alipay.AliPayHandler;
import oms.mmc.pay.unionpay.UnionPayHandler;
import oms.mmc.pay.dialog.PayDialogManager;
import oms.mmc.pay.gmpay.GMPayManagerV3;
import oms.mmc.pay.model.ProductInfo;
import oms.mmc.pay.prize.MMCPrizeActivity;
import oms.mmc.pay.wxpay.WxPayHandler;
import oms.mmc.tools.ConfigStore;
import oms.mmc.tools.UmengAgent;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.ParamsDecoder;
import oms.mmc.util.PreferenceUtils;
import oms.mmc.util.CommonUtils;
import oms.mmc.util.TimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付Fragment
 *
 */
public class MMCPayFragment extends BaseFragment implements ActivityLifeCallback,
        MMCPayController.OnOrderResult {

    public static final String TAG = "MMCPayFragment";
    /**
     * Matched in handlePermissionResult to tell the phone-state request made before a UnionPay
     * payment apart from other permission results.
     */
    public static int REQUEST_CODE_PERMISSION = 10000;

    protected ListView listView;
    protected View moneyLayout, detailLayout, loadLayout, successLayout;
    protected View moneyLayout2, prizeLayout;
    protected TextView timeTipView, countTimeView, originalPriceView, timeLimitPriceView, couponPriceView;
    protected TextView finalPriceView, moneyView, proNameView, productNameView, numberView, debugInfoView, prizeButton;
    protected Button payButton;

    protected PayIntentParams payIntent;    //接收传递过来的参数
    /**
     * Index into payParams, updated by the list adapter's selection listener; it stays 0 if the
     * user never taps a row, so the first pay method is used.
     */
    protected int selectedIndex = 0;        //选中支付列表的哪一个支付方式的位置
    /**
     * True when DensityUtils.getNetworkType reports a non-zero type in onCreate; only
     * loadLocalPayWays reads it, to decide whether the online config string goes through
     * ParamsDecoder first.
     */
    protected boolean needDecode = false;   //是否需要解码内容
    /**
     * Outcome code handed to the activity in setResultAndExtras: 1003 initially and on cancel,
     * 1004 while a payment is in progress, 1001 on success, 1002 on failure.
     */
    protected int resultCode = 1003;
    /**
     * Keeps showProductInfo from creating a second timer when product info is shown again, for
     * example after a coupon is picked and requestProductInfo runs again.
     */
    protected boolean countDownStarted = false;
    /**
     * Name of the coupon returned by the coupon picker; the old-style layout shows it on the prize
     * button once a discount price comes back.
     */
    protected String prizeName;
    /**
     * Passed to the controller only for WeChat H5 payments.
     */
    private Class redirectActivity = WebBrowserActivity.class;
    /**
     * Set by onRestart and consumed by onResume, so the order check runs only when the user comes
     * back from another activity, not on the first resume.
     */
    protected boolean needRefresh = false;

    /**
     * Null until pay methods are loaded; it always holds the output of getFinalParams, and every
     * reader guards against null or empty.
     */
    protected List<MMCPayOnLineParams> payParams;
    protected PayListAdapter adapter;
    protected PayDialogManager dialogManager;
    protected MMCPayController payController;
    protected ProgressDialog payingDialog;
    protected CountDownTimer countDownTimer;

    /**
     * Each handler stays null when its channel is disabled or its SDK class is missing; payByMode
     * skips a channel whose handler is null.
     */
    protected AliPayHandler aliPayHandler;
    protected WxPayHandler wxPayHandler;
    protected UnionPayHandler unionPayHandler;
    protected GMPayManagerV3 gmPayManager;

    /**
     * Caller must put a PayIntentParams under the same argument key that onCreate reads, or the
     * host activity is finished right away.
     */
    public static MMCPayFragment newInstance(Bundle arguments) {
        MMCPayFragment pay = new MMCPayFragment();
        pay.setArguments(arguments);
        return pay;
    }

    // =======================================fragment过程==========================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same key is used by onSaveInstanceState, setResultAndExtras and the coupon picker
        // intent, so they must stay in sync.
        payIntent = (PayIntentParams) getArguments().getSerializable("com_velviria_pay_intent_params");
        // The early returns leave payController null, which onViewCreated checks so that no views
        // are bound for an invalid request.
        if (payIntent == null) {
            LogUtil.info(TAG, "PayIntentParams 必须不能为空");
            getActivity().finish();
            return;
        }
        if (TextUtils.isEmpty(payIntent.productid)) {
            LogUtil.info(TAG, "ProductID不能为空");
            getActivity().finish();
            return;
        }

        // Starts refreshing the online config that loadLocalPayWays later reads by key.
        UmengAgent.fetchOnlineConfig(getActivity());
        needDecode = DensityUtils.getNetworkType(getActivity()) != 0;
        // The controller must exist before initPayChannels, because every channel handler is
        // obtained from it.
        payController = new MMCPayController(getActivity(), this);
        dialogManager = new PayDialogManager(getActivity());
        initPayChannels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.com_velviria_pay_activity_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null only when onCreate rejected the arguments and already finished the activity.
        if (payController == null) {
            return;
        }
        bindViews(view);
        // payVersion 2 loads order info and pay methods from the server; any other value uses
        // product info plus locally configured pay methods.
        if (payIntent.payVersion == 2) {
            loadPayDataV2();
        } else {
            loadLocalPayWays();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the params, including fields filled in during the flow, so onRestoreInstanceState
        // gets the same object state back.
        outState.putSerializable("com_velviria_pay_intent_params", payIntent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        payIntent = (PayIntentParams) savedInstanceState.getSerializable("com_velviria_pay_intent_params");
    }

    @Override
    public void onDestroy() {
        // Releases the controller's resources, stops the countdown so its ticks no longer write to
        // views, and cancels HTTP requests tagged with this fragment (queryWxOrder passes this as
        // its tag).
        super.onDestroy();
        if (payController != null) {
            payController.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (getActivity() != null) {
            MMCHttpClient.getInstance(getActivity()).cancelRequest(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10002 is the one the prize button uses; the coupon result is taken only
        // when the picker also returns 10002 as its result code.
        if (requestCode == resultCode && requestCode == 10002) {
            // 选择了抵用券后返回
            if (data != null) {
                payIntent.prizeid = data.getStringExtra("prize");
                prizeName = data.getStringExtra("prize_name");
                // Product info is fetched again only when both a coupon id and a name came back,
                // so the server can return the discounted price for the chosen coupon.
                if (!TextUtils.isEmpty(prizeName) && !TextUtils.isEmpty(payIntent.prizeid)) {
                    requestProductInfo();
                }
            }
        } else if (requestCode == resultCode && resultCode == 10003) {
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("orderid"))) {
                onPaySuccessed(payIntent.productid, payIntent.serverid, payIntent.serviceContent);
            }
        } else {
            // Every other result, such as one from a payment SDK's own screen, is forwarded to the
            // controller, which reports through the OnOrderResult callbacks.
            payController.onActivityResult(requestCode, resultCode, data);
        }
    }

    // =================================功能块方法开始===============================================

    // ----------------------------------初始化支付方式开始-----------------------------------------

    /**
     * 初始化各个支付方式
     */
    protected void initPayChannels() {
        // Class.forName probes for the SDK's entry class; ClassNotFoundException leaves the
        // handler null, so the channel is never started even if it appears in the list.
        if (payIntent.enableAliPay) {
            try {
                Class.forName("com.alipay.sdk.app.PayTask");
                aliPayHandler = payController.getAliPay(getActivity());
            } catch (ClassNotFoundException e) {
                aliPayHandler = null;
                LogUtil.error(TAG, "没有引入支付宝支付的SDK\n" +
                        "compile 'com.alipay:msp:15.1.3:sdk'\n" +
                        "compile 'com.taobao:utdid:1.0.0'");
            }
        }

        // WeChat also needs the app installed; when it is missing the SDK probe is skipped and
        // wxPayHandler stays null.
        if (DensityUtils.isWxInstalled(getActivity()) && payIntent.enabWxPay) {
            try {
                Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
                wxPayHandler = payController.getWxPay(getActivity());
            } catch (ClassNotFoundException e) {
                wxPayHandler = null;
                LogUtil.error(TAG, "没有引入微信支付的SDK\n" +
                        "compile 'com.tencent:mmsdk:1.8'");
            }
        }

        if (payIntent.enabUnionPay) {
            try {
                Class.forName("com.unionpay.UPPayAssistEx");
                unionPayHandler = payController.getUnionPay(getActivity());
            } catch (ClassNotFoundException e) {
                LogUtil.error(TAG, "没有引入银联支付的SDK\n" +
                        "compile 'com.union:biiiling:3.3.5'");
                unionPayHandler = null;
            }
        }

        // Google Play has no classpath probe; it depends only on Play availability and the flag,
        // and the SKU lists are passed to the controller here.
        if (DensityUtils.isGooglePlayAvailable(getActivity()) && payIntent.enabGmPay) {
            gmPayManager = payController.initGMPay(getActivity(), payIntent.consumableSkus, payIntent.nonConsumableSkus, payIntent.subscribedSkus);
        }
    }

    // ----------------------------------初始化支付方式结束-----------------------------------------


    // ----------------------------------加载控件事件开始-------------------------------------------

    /**
     * 获取布局中的各个View
     *
     * @param view
     */
    protected void bindViews(View view) {
        // Several views are cast to their layout types; if the layout file changes a view's type,
        // these casts throw at bind time.
        listView = view.findViewById(R.id.com_velviria_pay_choice_listview);
        detailLayout = (LinearLayout) view.findViewById(R.id.com_velviria_pay_pro_detail); //商品详细布局
        loadLayout = (LinearLayout) view.findViewById(R.id.com_velviria_pay_load_layout); //加载界面布局
        successLayout = (LinearLayout) view.findViewById(R.id.com_velviria_pay_suc_layout);//支付成功后的确认布局
        proNameView = view.findViewById(R.id.com_velviria_pay_suc_pro_name);
        payButton = view.findViewById(R.id.com_velviria_pay_button);//确认支付跟重新支付
        debugInfoView = view.findViewById(R.id.com_velviria_pay_duct_debug_info);
        debugInfoView.setVisibility(View.GONE);
        productNameView = view.findViewById(R.id.com_velviria_pay_duct_name);
        moneyLayout = (LinearLayout) view.findViewById(R.id.com_velviria_pay_duct_money_layout);
        numberView = view.findViewById(R.id.com_velviria_pay_duct_number);
        moneyView = view.findViewById(R.id.com_velviria_pay_duct_money);
        prizeButton = view.findViewById(R.id.com_velviria_prize_button);

        moneyLayout2 = (RelativeLayout) view.findViewById(R.id.com_velviria_pay_duct_money_layout2);
        timeTipView = view.findViewById(R.id.com_velviria_pay_tv_time_tip);
        countTimeView = view.findViewById(R.id.com_velviria_pay_tv_count_time);
        originalPriceView = view.findViewById(R.id.com_velviria_pay_tv_original_price);
        timeLimitPriceView = view.findViewById(R.id.com_velviria_pay_tv_time_limit_price);
        prizeLayout = view.findViewById(R.id.com_velviria_pay_prize_layout);
        couponPriceView = view.findViewById(R.id.com_velviria_pay_tv_coupon_price);
        finalPriceView = view.findViewById(R.id.com_velviria_pay_tv_final_price);

        //产品id和userid缺一不可,否则代金圈不显示
        if (payIntent.enablePrize && payIntent.userid != null
                && payIntent.channel != null && payIntent.productid != null){
            // The coupon entry is made visible only when prizes are enabled and userid, channel
            // and productid are all non-null.
            prizeButton.setVisibility(View.VISIBLE);
        }

        // Starting state: the detail block shows, and both price layouts stay hidden until product
        // info decides which one applies (moneyLayout for the old style and version 2,
        // moneyLayout2 when an original price is given).
        detailLayout.setVisibility(View.VISIBLE);
        moneyLayout.setVisibility(View.GONE);
        moneyLayout2.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * 显示调试信息
     */
    protected void showDebugInfo() {
        boolean debug = LogUtil.debug;
        boolean testEnv = PayConfig.isTestEnv();
        // The debug panel shows when logging is on or the test pay environment is active;
        // otherwise it stays hidden as set in bindViews.
        if (debug || testEnv) {
            debugInfoView.setVisibility(View.VISIBLE);

            String envText = "当前支付接口:" + (testEnv ? "测试接口" : "正式接口");
            String logText = "当前应用Log状态L.debug:" + (debug ? "true" : "false");
            String text = "此调试信息在正式环境会自动隐藏\n" + envText + "\n" + logText;
            debugInfoView.setText(text);
        }
    }

    // ----------------------------------加载控件事件结束-------------------------------------------


    // ----------------------------------版本2方法开始---------------------------------------------

    /**
     * 1.获取订单信息
     * 2.获取支付方式
     * 3.检查本地缓存订单
     */
    protected void loadPayDataV2() {
        // The three requests start together and each manages its own progress dialog, so they can
        // finish in any order.
        requestOrderInfo();
        loadPayWays();
        checkPendingOrder();
    }

    /**
     * 显示订单失败状态
     */
    protected void showRetryOrder() {
        // Retry here repeats only the order info request; pay methods have their own retry in
        // showRetryPayWays.
        dialogManager.showRetryAddOrderDialog(new PayDialogManager.OnClickListener() {
            @Override
            public void onClick() {
                requestOrderInfo();
            }
        });
    }

    /**
     * 向服务端请求订单信息
     */
    protected void requestOrderInfo() {
        showDebugInfo();
        // The progress dialog is dismissed only in the callback; if the activity is finishing by
        // then, the callback returns before touching views or dialogs.
        final ProgressDialog progressDialog = dialogManager.showProgress(R.string.com_velviria_pay_order_info_request);
        ProductInfo.searchProducts(getActivity(), payIntent.productid, payIntent.serverid, new OrderAsync.OnDataCallBack() {
            @Override
            public void onCallBack(Object o) {
                ProductInfo.ProductResult productInfo = (ProductInfo.ProductResult) o;
                productInfo(productInfo);
            }

            public void productInfo(ProductInfo.ProductResult data) {
                if (DensityUtils.isActivityFinishing(getActivity())) {
                    return;
                }

                dialogManager.dismissProgress(progressDialog);
                // A null result means the order info could not be fetched, so the user is offered
                // a retry instead of an empty product block.
                if (data == null) {
                    showRetryOrder();
                } else {
                    showV2ProductInfo(data);
                }
            }
        });
    }

    /**
     * 根据返回结果展示版本2的订单信息
     *
     * @param productInfo
     */
    protected void showV2ProductInfo(ProductInfo.ProductResult productInfo) {
        // Version 2 always shows quantity 1, and the amount is the server amount followed directly
        // by the currency string, e.g. amount 30 and currency CNY give "30CNY".
        moneyLayout.setVisibility(View.VISIBLE);
        String mmcPayActProductName = getString(R.string.com_velviria_pay_act_product_name);
        String mmcPayActProductNum = getString(R.string.com_velviria_pay_act_product_num);
        String mmcPayActProductMoney = getString(R.string.com_velviria_pay_act_product_money);
        moneyLayout.setVisibility(View.VISIBLE);
        String productName;
        // The caller's name wins only when useCustomerProName is set and productContent is
        // non-empty; otherwise the server's product name is used.
        if (payIntent.useCustomerProName && !TextUtils.isEmpty(payIntent.productContent)) {
            productName = mmcPayActProductName + payIntent.productContent;
        } else {
            productName = mmcPayActProductName + productInfo.getDetail().getName();
        }
        productNameView.setText(productName);
        numberView.setText(mmcPayActProductNum + "1");
        if (payIntent.hiddenPrice) {
            moneyView.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(mmcPayActProductMoney);
            DensityUtils.appendSpans(builder, productInfo.getDetail().getAmount()
                            + productInfo.getDetail().getCurrency()
                    , new ForegroundColorSpan(0xFFFF6900), new AbsoluteSizeSpan(25, true));
            moneyView.setText(builder);
        }
    }

    // ======================================版本2方法结束==========================================


    /**
     * 重新获取支付方式
     */
    protected void showRetryPayWays() {
        dialogManager.showRetryAddOrderDialog(new PayDialogManager.OnClickListener() {
            @Override
            public void onClick() {
                loadPayWays();
            }
        });
    }

    /**
     * 向服务端请求支持的支付方式
     */
    private void loadPayWays() {
        // The progress dialog is dismissed before the result is checked, so it closes both on
        // success and before the retry dialog appears.
        final ProgressDialog progressDialog = dialogManager.showProgress(R.string.com_velviria_pay_way_list_request);
        MMCPayOnLineParams.getPayParamsV2(getActivity(), payIntent.productid, new OrderAsync.OnDataCallBack() {
            @Override
            public void onCallBack(Object o) {
                List<MMCPayOnLineParams> mmcPayOnLineParams = (List<MMCPayOnLineParams>) o;
                handlePayWays(mmcPayOnLineParams);
            }

            public void handlePayWays(List<MMCPayOnLineParams> mmcPayOnLineParams) {
                dialogManager.dismissProgress(progressDialog);
                // A null or empty list leaves payParams unchanged and offers a retry that runs
                // this same request again.
                if (mmcPayOnLineParams == null || mmcPayOnLineParams.isEmpty()) {
                    showRetryPayWays();
                } else {
                    // The server list is passed along with the channel handlers (null for
                    // unavailable ones) to getFinalParams, whose result becomes payParams for the
                    // list and for payByMode.
                    payParams = MMCPayOnLineParams.getFinalParams(mmcPayOnLineParams, aliPayHandler, wxPayHandler, unionPayHandler, gmPayManager);
                    setupPayList();
                }
            }
        });
    }

    /**
     * 检查本地存储的下单信息
     */
    private void checkPendingOrder() {
        // An empty key means no earlier order is pending; onPaySuccessed clears the key, so after
        // a success this check does nothing.
        String lastOrderKey = PreferenceUtils.getLastOrderKey(getActivity());
        if (TextUtils.isEmpty(lastOrderKey)) {
            return;
        }

        // Sends the stored order key to the server in the background; the screen does not wait for
        // the reply.
        OrderAsync.unlockOrder(getActivity(), lastOrderKey, new OrderAsync.OnDataCallBack() {
            @Override
            public void onCallBack(Object o) {
                Boolean result = (Boolean) o;
                handleUnlockResult(result);
            }

            public void handleUnlockResult(Boolean data) {

            }
        });
    }

    //=======================================版本1方法开始=========================================

    /**
     * 读取本地的参数
     */
    protected void loadLocalPayWays() {
        // Product info is requested asynchronously, while the pay method list below is built at
        // once from local data.
        requestProductInfo();
        String tempKey = payIntent.onLineParamsKey;
        if (TextUtils.isEmpty(tempKey)) {
            // When the caller gives no config key, the pay method list is read from the "payment"
            // entry.
            tempKey = "payment";
        }

        /*
         * 获取支付方式,优先从在线参数获取,如不能获取,则采用默认的支付方式
         * 如获取到的支付方式为空数据,则采用默认的支付方式
         */
        String paramsValue = UmengAgent.getOnlineConfigParam(getActivity(), tempKey);
        if (!TextUtils.isEmpty(paramsValue)) {
            // Decoded first when needDecode is set; a parse result that is null or empty falls
            // back to the built-in defaults, as does a missing config value.
            payParams = MMCPayOnLineParams.getParams(needDecode ? ParamsDecoder.decode(paramsValue) : paramsValue);
            if (payParams == null || payParams.size() <= 0) {
                // Defaults are built with the caller's enabGmPay flag, so whether Google Play is
                // offered follows the request.
                payParams = MMCPayOnLineParams.getDefaultParams(getActivity(), payIntent.enabGmPay);
            }
        } else {
            payParams = MMCPayOnLineParams.getDefaultParams(getActivity(), payIntent.enabGmPay);
        }

        // The chosen list, from config or defaults, is always passed through getFinalParams with
        // the channel handlers before the list view is filled.
        payParams = MMCPayOnLineParams.getFinalParams(payParams, aliPayHandler, wxPayHandler, unionPayHandler, gmPayManager);
        setupPayList();
    }

    /**
     * 显示商品信息失败状态,进行重试
     */
    protected void showRetryProduct() {
        dialogManager.showRetryAddOrderDialog(new PayDialogManager.OnClickListener() {
            @Override
            public void onClick() {
                requestProductInfo();
            }
        });
    }

    /**
     * 请求商品的详细信息
     */
    protected void requestProductInfo() {
        showDebugInfo();
        // A caller-supplied product name is shown right away, before the product request returns.
        if (!TextUtils.isEmpty(payIntent.productContent)) {
            String productName = getString(R.string.com_velviria_pay_act_product_name) + payIntent.productContent;
            productNameView.setText(productName);
        }

        final ProgressDialog progressDialog = dialogManager.showProgress(R.string.com_velviria_pay_order_info_request);

        String defalutPayUrl = PayConfig.getPayUrl();
        // The online pay URL is used when isUrlOnline says the params describe an online order;
        // otherwise the default pay URL is used.
        String payUrl = PayIntentParams.isUrlOnline(payIntent) ? PayConfig.getOnlinePayUrl() : defalutPayUrl;
        ProductInfo.fetchProductInfo(getActivity(), payUrl, payIntent, new ProductInfo.InfoInterface() {
            @Override
            public void onSuccess(ProductInfo.ProductSummary productInfo) {
                if (DensityUtils.isActivityFinishing(getActivity())) {
                    return;
                }

                // The dialog is dismissed only after the finishing check, matching the pattern in
                // requestOrderInfo.
                dialogManager.dismissProgress(progressDialog);
                showProductInfo(productInfo);
            }

            //在网络请求失败时，需要根据url在线和抵用券不为空两个条件来判断
            @Override
            public void onError(String message) {
                if (DensityUtils.isActivityFinishing(getActivity())) {
                    return;
                }

                dialogManager.dismissProgress(progressDialog);
                // When the URL is online or a coupon is applied, the shown data depends on this
                // response, so a retry dialog is offered; otherwise a short toast appears and the
                // screen keeps its local values.
                boolean enablePrize = payIntent.enablePrize && !TextUtils.isEmpty(payIntent.prizeid);
                if (!PayIntentParams.isUrlOnline(payIntent) && !enablePrize) {
                    Toast.makeText(getActivity(), R.string.com_velviria_pay_retry_message, Toast.LENGTH_SHORT).show();
                } else {
                    showRetryProduct();
                }
            }
        });
    }


    /**
     * 填充订单信息,在线自动填充
     *
     * @param productInfo
     */
    protected void fillOrderInfo(ProductInfo.ProductSummary productInfo) {
        // For online URLs the server's ids and names replace the caller's, so later payment and
        // result intents carry server values.
        payIntent.serverid = productInfo.serverId;
        payIntent.productName = productInfo.productName;
        payIntent.productContent = productInfo.productContent;

        // A serviceContent is built only if the caller supplied none, e.g.
        // {"product_id":"p1","server_id":"s1","online_server_id":...,"online_order_id":...}; a
        // caller-supplied one is never overwritten.
        if (payIntent.serviceContent == null) {
            JSONObject jsonAttributes = new JSONObject();
            try {
                jsonAttributes.put("product_id", payIntent.productid);
                jsonAttributes.put("server_id", payIntent.serverid);
                jsonAttributes.put("online_server_id", payIntent.onLineServerId);
                jsonAttributes.put("online_order_id", payIntent.onLineOrderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON is stored as a string with type 1 in ServiceContent, the same type
            // queryOrderV2Check uses for server attributes.
            payIntent.serviceContent = new MMCPayController.ServiceContent(1, jsonAttributes.toString());
        }
    }

    /**
     * 展示商品信息
     *
     * @param productInfo
     */
    protected void showProductInfo(ProductInfo.ProductSummary productInfo) {
        if (PayIntentParams.isUrlOnline(payIntent)) {
            // Must run before the layouts are filled, because the branches below read
            // productContent that fillOrderInfo may have replaced.
            fillOrderInfo(productInfo);
        }

        int payversionNumber;
        // The presence of productOriginPrice picks the layout: with it, the countdown layout with
        // original, time-limited and final prices is used; without it, the old single-price
        // layout.
        if (TextUtils.isEmpty(payIntent.productOriginPrice)) {
            payversionNumber = 1;
        } else {
            payversionNumber = 2;
        }
        String mmcPayActProductName = getString(R.string.com_velviria_pay_act_product_name);
        String mmcPayActProductNum = getString(R.string.com_velviria_pay_act_product_num);
        String mmcPayActProductMoney = getString(R.string.com_velviria_pay_act_product_money);
        if (payversionNumber == 2) {//区分新版和旧版
            moneyLayout2.setVisibility(View.VISIBLE);
            String productName;
            if (payIntent.useCustomerProName && !TextUtils.isEmpty(payIntent.productContent)) {//自定义商品名称
                productName = mmcPayActProductName + payIntent.productContent;
            } else {
                productName = mmcPayActProductName + productInfo.productContent;
            }

            productNameView.setText(productName);
            // 优惠券显示
            if (TextUtils.isEmpty(payIntent.couponTitle)) {
                // The coupon row shows only when the caller gave a couponTitle; that text is
                // displayed as given.
                prizeLayout.setVisibility(View.GONE);
            } else {
                prizeLayout.setVisibility(View.VISIBLE);
                couponPriceView.setText(payIntent.couponTitle);
            }
            // 原始价格显示
            String originalPrice = getString(R.string.com_velviria_pay_act_original_price, payIntent.productOriginPrice);
            originalPriceView.setText(originalPrice);
            // setFlags replaces all existing paint flags, so only strike-through and anti-aliasing
            // stay set on this view.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            if ("0".equals(payIntent.productOriginPrice)) {
                // An origin price of exactly "0" is hidden with INVISIBLE, which keeps its space
                // in the layout; other values, such as "0.00", still show.
                originalPriceView.setVisibility(View.INVISIBLE);
            }

            // 限时折扣价显示
            String timeLimitPrice = getString(R.string.com_velviria_pay_act_time_limit_price, productInfo.priceOriginal);
            // The formatted resources are run through Html.fromHtml so any markup they contain is
            // rendered rather than shown as text.
            Spanned timeLimitPriceTextSpan = Html.fromHtml(timeLimitPrice);
            timeLimitPriceView.setText(timeLimitPriceTextSpan);

            // 最终价格显示
            String finalPriceNumber;
            //有抵用券,把折后的价格给finalPrice;没有则显示优惠的价格
            if (TextUtils.isEmpty(productInfo.priceDiscount) || TextUtils.isEmpty(payIntent.prizeid)) {
                finalPriceNumber = productInfo.priceOriginal;
            } else {
                finalPriceNumber = productInfo.priceDiscount;
            }

            String finalPrice = getString(R.string.com_velviria_pay_act_final_price, finalPriceNumber);
            Spanned finalPriceSpan = Html.fromHtml(finalPrice);
            finalPriceView.setText(finalPriceSpan);

            ConfigStore store = ConfigStore.getInstance();
            // The config value goes through Boolean.parseBoolean, so anything other than "true"
            // (in any letter case) hides the countdown text; the timer itself still runs.
            boolean isShowCountTime = Boolean.parseBoolean(store.getString(getActivity(), "show_mmc_pay_count_time", "true"));
            if (!isShowCountTime) {
                timeTipView.setVisibility(View.INVISIBLE);
                countTimeView.setVisibility(View.INVISIBLE);
            }

            /*倒计时默认为15分钟*/
            if (!countDownStarted) {
                countDownStarted = true;
                // The value is taken as whole minutes after trimming; the default "15" gives 15 *
                // 60 * 1000 = 900000 ms, ticking every second.
                String countTimeStr = store.getString(getActivity(), "mmc_pay_count_time", "15").trim();
                int countTime = Integer.parseInt(countTimeStr);
                countDownTimer = new CountDownTimer(countTime * 60 * 1000, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Remaining time is passed as whole seconds, e.g. 899999 ms becomes 899.
                        countTimeView.setText(TimeFormatter.formatTime((int) (millisUntilFinished / 1000L)));
                    }

                    @Override
                    public void onFinish() {
                        // At the end the label is set to a fixed zero; nothing else on the screen
                        // changes when the countdown runs out.
                        countTimeView.setText("00:00");
                    }
                };
                countDownTimer.start();
            }
        } else {// 旧版
            moneyLayout.setVisibility(View.VISIBLE);
            String productName;
            if (payIntent.useCustomerProName && !TextUtils.isEmpty(payIntent.productContent)) {//自定义商品名称
                productName = mmcPayActProductName + payIntent.productContent;
            } else {
                productName = mmcPayActProductName + productInfo.productContent;
            }
            productNameView.setText(productName);
            // The old layout shows the quantity from the response, unlike version 2, which always
            // shows 1.
            numberView.setText(mmcPayActProductNum + productInfo.productNum);
            if (payIntent.hiddenPrice) {
                moneyView.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(mmcPayActProductMoney);

                //当有抵用券的时候,原价是有划线的,折扣价(最后支付金额)是有颜色的值
                if (!TextUtils.isEmpty(productInfo.priceDiscount) && !TextUtils.isEmpty(payIntent.prizeid)) {
                    DensityUtils.appendSpans(builder, productInfo.priceOriginal, new StrikethroughSpan());
                    builder.append("    ");
                    DensityUtils.appendSpans(builder, productInfo.priceDiscount
                            , new ForegroundColorSpan(0xFFFF6900), new AbsoluteSizeSpan(25, true));
                    // The prize button shows the chosen coupon's name only when the picker
                    // returned one.
                    if (!TextUtils.isEmpty(prizeName)){
                        prizeButton.setText("已选择："+prizeName);
                        prizeButton.setTextColor(0xFFFF6900);
                    }
                } else {
                    DensityUtils.appendSpans(builder, productInfo.priceOriginal, new ForegroundColorSpan(0xFFFF6900), new AbsoluteSizeSpan(25, true));
                }
                moneyView.setText(builder);
            }
        }
    }
    //=======================================版本1方法结束=========================================

    /**
     * 设置Listview相关属性
     */
    protected void setupPayList() {
        // The adapter is both the row click listener and the source of selection changes, which it
        // reports to selectedIndex.
        if (payParams != null && !payParams.isEmpty()) {
            adapter = new PayListAdapter(getActivity(), payParams);
            adapter.setListener(new PayListAdapter.OnSelectedChangedListener() {
                @Override
                public void onPosSelected(int pos) {
                    selectedIndex = pos;
                }
            });
            listView.setOnItemClickListener(adapter);
            listView.setAdapter(adapter);
        }

        // The buttons are wired even when the list is empty; payByMode then returns without doing
        // anything.
        PayClickListener payClickListener = new PayClickListener();
        payButton.setOnClickListener(payClickListener);
        prizeButton.setOnClickListener(payClickListener);
    }

    // -------------------------------支付动作开始--------------------------------------------------

    /**
     * 根据支付方式选择支付
     */
    protected void payByMode() {
        // No pay methods loaded yet, so there is nothing to index with selectedIndex.
        if (payParams == null || payParams.isEmpty()) {
            return;
        }

        MMCPayOnLineParams onLineParams = payParams.get(selectedIndex);
        // The selected method's mark is stored in payIntent, which goes back to the caller in
        // setResultAndExtras.
        payIntent.payMark = onLineParams.mark;

        if (LogUtil.debug) {
            Toast.makeText(getActivity(), onLineParams.paymodeName, Toast.LENGTH_SHORT).show();
        }

        // Cleared before every attempt so the resume checks, which return early on an empty
        // orderId, never query the previous attempt's order.
        payIntent.orderId = "";

        // Method ids map to channels: "1" Alipay, "2" WeChat app, "3" UnionPay, "4" Google Play,
        // "5" WeChat H5; an unknown id returns without switching to the paying layout.
        if (onLineParams.paymodeId.equals("1")) {
            if (aliPayHandler != null) {
                payAlipay();
            }
        } else if (onLineParams.paymodeId.equals("2")) {
            if (wxPayHandler != null) {
                payWechat();
            }
        } else if (onLineParams.paymodeId.equals("3")) {
            if (unionPayHandler != null) {
                //6.*的版本才能判断原生支付权限
                try {
                    // On Android 6.0 and later, and only when useAndroidM is set, phone-state
                    // permission is requested first; handlePermissionResult starts UnionPay once
                    // it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && payIntent.useAndroidM) {
                        int readPhoneState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                        boolean useNoPermission = readPhoneState != PackageManager.PERMISSION_GRANTED;
                        if (useNoPermission) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    REQUEST_CODE_PERMISSION);
                            // Returning here skips showPayingState, so the detail layout stays
                            // while the permission prompt is open.
                            return;
                        }
                    }
                } catch (Exception e) {

                }
                payUnionPay();
            }
        } else if (onLineParams.paymodeId.equals("4")) {
            if (gmPayManager != null) {
                payGmPay();
            }
        } else if (onLineParams.paymodeId.equals("5")) {
            payWechatH5();
        } else {
            return;
        }


        // The loading layout replaces the detail block; it stays until a pay callback or a
        // successful order check changes it.
        showPayingState();

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the UnionPay permission request is handled; other request codes are ignored by
        // handlePermissionResult.
        handlePermissionResult(requestCode, grantResults);
    }

    /**
     * 相应权限申请结果
     *
     * @param requestCode
     * @param grantResults
     */
    protected void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // An empty grant array, as for an interrupted request, counts as denied and shows the
            // permission tip instead of paying.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                payUnionPay();
            } else {
                dialogManager.showPermissionTip();
            }
        }
    }

    /**
     * 支付宝支付
     */
    protected void payAlipay() {
        // Every start method marks the payment as in progress (1004) and sets the controller's
        // static payFlow before startPay, which is how the controller picks the channel.
        resultCode = 1004;
        MMCPayController.payFlow = MMCPayController.MMCPayFlow.ALIPAY;
        payController.startPay(getActivity(), payIntent);
    }

    /**
     * 微信支付
     */
    protected void payWechat() {
        resultCode = 1004;
        MMCPayController.payFlow = MMCPayController.MMCPayFlow.WECHAT;
        payController.startPay(getActivity(), payIntent);
    }

    /**
     * 银联支付
     */
    protected void payUnionPay() {
        resultCode = 1004;
        MMCPayController.payFlow = MMCPayController.MMCPayFlow.UNIONPAY;
        payController.startPay(getActivity(), payIntent);
    }

    /**
     * google支付
     */
    protected void payGmPay() {
        resultCode = 1004;
        // Only Google Play payments show a paying dialog; the pay callbacks dismiss it through
        // payingDialog.
        payingDialog = dialogManager.showProgress(R.string.com_velviria_pay_order_paying);
        MMCPayController.payFlow = MMCPayController.MMCPayFlow.GMPAY;
        payController.startPay(getActivity(), payIntent);
    }

    /**
     * 微信H5支付
     */
    private void payWechatH5() {
        // WeChat H5 still needs the WeChat app; without it a toast is shown and no payment starts.
        if (!DensityUtils.isWxInstalled(getActivity())) {
            Toast.makeText(getActivity(), "您还没安装微信，请选择其他支付方式", Toast.LENGTH_SHORT).show();
            return;
        }

        resultCode = 1004;
        MMCPayController.payFlow = MMCPayController.MMCPayFlow.WECHATH5;
        // This is the only startPay call that passes redirectActivity, the screen used to carry
        // the H5 flow.
        payController.startPay(getActivity(), payIntent, redirectActivity);
    }

    // ------------------------------支付动作结束----------------------------------------------------

    // ------------------------------支付后状态处理开始----------------------------------------------

    /**
     * 携带结果信息返回调用者
     */
    protected void setResultAndExtras() {
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        // The whole payIntent, including orderId, payMark and any server-filled fields, is
        // returned under the same key the fragment was started with.
        mBundle.putSerializable("com_velviria_pay_intent_params", payIntent);
        intent.putExtras(mBundle);
        // Guarded because this can run after the fragment has left its activity.
        if (getActivity() != null) {
            getActivity().setResult(resultCode, intent);
        }
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        return super.onFragmentKeyDown(keyCode, event);
    }

    @Override
    public boolean onBackPressed() {
        // The current resultCode is recorded as the activity result before back is handled;
        // returning false leaves the back action itself to the caller.
        setResultAndExtras();
        return false;
    }

    @Override
    public void onRestart() {
        needRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            checkPendingResume();
        }
    }

    /**
     * 返回界面时检查微信支付的订单状态
     */
    protected void checkPendingResume() {
        // Cleared first so a later resume without a restart does not query again.
        needRefresh = false;
        if (payParams == null || payParams.isEmpty()) {
            return;
        }

        String paymodeId = payParams.get(selectedIndex).paymodeId;
        // Only the WeChat app channel ("2") with a payment started (1004) is checked; other
        // channels report their outcome through the controller callbacks.
        if (!"2".equals(paymodeId) || resultCode != 1004) {
            return;
        }

        //只针对微信支付的查询订单功能
        if (payIntent.payVersion == 2) {
            queryOrderV2Check();
        } else {
            queryWxOrder();
        }
    }

    /**
     * 向服务端校验当前订单是否已经支付
     */
    private void queryOrderV2Check() {
        // Nothing to verify until the controller has filled orderId for this attempt.
        if (TextUtils.isEmpty(payIntent.orderId)) {
            return;
        }

        OrderAsync.verifyOrder(getActivity(), payIntent.orderId, new OrderAsync.OnDataCallBack() {
            @Override
            public void onCallBack(Object o) {
                OrderInfo orderInfo = (OrderInfo) o;
                handleOrderInfo(orderInfo);
            }

            public void handleOrderInfo(OrderInfo orderInfo) {
                if (DensityUtils.isActivityFinishing(getActivity())) {
                    return;
                }

                // A paid order goes through the success path with the app id, product id and
                // attributes from the server response; an unpaid or missing result leaves the
                // screen as it is.
                if (orderInfo != null && orderInfo.getData().getIsPaid()) {
                    MMCPayFragment.this.onPaySuccessed(orderInfo.getData().getAppId(), orderInfo.getData().getProductId(), new MMCPayController.ServiceContent(1, orderInfo.getData().getJsonAttributes()));
                }
            }
        });
    }

    /**
     * 微信支付查询当前服务器订单是否已支付
     */
    protected void queryWxOrder() {
        if (TextUtils.isEmpty(payIntent.orderId)) {
            return;
        }

        final ProgressDialog progressDialog = dialogManager.showProgress(R.string.com_velviria_pay_order_check);

        // The check URL depends on isWxPayV3, so it must match the WeChat version used to place
        // the order.
        String url = PayConfig.getWxCheckUrl(payIntent.isWxPayV3);
        LogUtil.info((Object) TAG, "[WXPay] [Check] 微信支付校验订单URL : " + url);

        HttpRequest request = new HttpRequest.Builder(url)
                .setRetryPolicy(7000, 2, 1.0f)
                .setMethod(1)
                .addParam("appkey", (Object) PayConfig.getAppKey())
                .addParam("ordersn", (Object) payIntent.orderId)
                .addParam("product_id", (Object) payIntent.productid)
                .addParam("service_id", (Object) payIntent.serverid)
                .build();

        LogUtil.info((Object) TAG, "订单号 : " + payIntent.orderId);
        // Tagged with this fragment, so onDestroy cancels the request if the screen closes first.
        MMCHttpClient.getInstance(getActivity()).request(request, new HttpCallback() {
            // Set by onSuccess or onError and read in onFinish, which relies on one of those two
            // running before it.
            protected OrderAsync.BaseData result;

            @Override
            public void onSuccess(Object s) {
                String string = (String) s;
                parseCheckResponse(string);
            }

            public void parseCheckResponse(String json) {
                result = OrderAsync.parseResponse(json);
            }

            @Override
            public void onError(HttpError e) {
                result = OrderAsync.createEmptyResponse();
            }

            @Override
            public void onFinish() {
                dialogManager.dismissProgress(progressDialog);
                // Only a successful check completes the payment; a failure just closes the
                // progress dialog and leaves the paying layout.
                if (result.isSuccess()) {
                    onPaySuccessed(payIntent.productid, payIntent.serverid, payIntent.serviceContent);
                }
            }
        }, this);
    }

    /**
     * 显示支付进行中的状态
     */
    protected void showPayingState() {
        detailLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 携带结果信息并关闭界面
     */
    protected void closeWithSuccess() {
        setResultAndExtras();
        getActivity().finish();
    }

    /**
     * 支付失败时显示重新支付按钮
     */
    protected void showPayFailedState() {
        // Orders that came with an online order id are not retried here; failure or cancel closes
        // the screen with the current result.
        if (!TextUtils.isEmpty(payIntent.onLineOrderId)) {
            setResultAndExtras();
            getActivity().finish();
            return;
        }
        detailLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
        // Back on the detail layout, any open dialogs are closed so the user can choose a method
        // and pay again.
        dialogManager.closeAll();
    }

    @Override
    public void onPaySuccessed(String goodId, String payNo, MMCPayController.ServiceContent content) {
        // Success is recorded first so closeWithSuccess returns 1001 to the caller.
        resultCode = 1001;
        dialogManager.dismissAll();
        // Closes the Google Play progress dialog if one was shown.
        dialogManager.dismissProgress(payingDialog);

        if (!TextUtils.isEmpty(payIntent.prizeid)) {
            // The coupon is consumed in the background; closing the screen does not wait for the
            // reply.
            consumePrizeCoupon();
        }

        // Clearing the key makes the next checkPendingOrder return at once.
        PreferenceUtils.setLastOrderKey(getActivity(), "");

        closeWithSuccess();
    }

    @Override
    public void onPayFailture(String goodId, String payNo, MMCPayController.ServiceContent content) {
        // Failure is recorded as 1002; if the screen stays open, the pay button accepts another
        // attempt.
        resultCode = 1002;
        dialogManager.dismissProgress(payingDialog);
        showPayFailedState();

        // In version 2, the stored pending order is sent to the server again after a failed
        // attempt.
        if (payIntent.payVersion == 2) {
            checkPendingOrder();
        }
    }

    @Override
    public void onPayCancel(String goodId, String payNo, MMCPayController.ServiceContent content) {
        // Cancel shares the failure handling but records 1003.
        resultCode = 1003;
        dialogManager.dismissProgress(payingDialog);
        showPayFailedState();

        if (payIntent.payVersion == 2) {
            checkPendingOrder();
        }
    }

    //------------------------------支付后状态处理结束-----------------------------------------------

    // --------------------------------抵用券相关开始-------------------------------------------------

    /**
     * 消耗抵用券
     */
    protected void consumePrizeCoupon() {
        // Sends the coupon id, user id and device identifier with type 0; unlike queryWxOrder, no
        // tag is passed, so the screen closing does not cancel it.
        HttpRequest request = new HttpRequest.Builder(PayConfig.getPrizeUrl())
                .setRetryPolicy(7000, 2, 1.0f)
                .setMethod(1)
                .addParam("prizeid", (Object) payIntent.prizeid)
                .addParam("userid", (Object) payIntent.userid)
                .addParam("devicesn", (Object) CommonUtils.getDeviceIdentifier(getActivity()))
                .addParam("type", Integer.valueOf(0))
                .build();

        MMCHttpClient.getInstance(getActivity()).request(request, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // The response is only logged; no screen state depends on the coupon call's
                // outcome.
                String string = (String) o;
                logConsumeSuccess(string);
            }

            public void logConsumeSuccess(String data) {
                LogUtil.error("消耗优惠券成功：" + data);
            }

            @Override
            public void onError(HttpError e) {
                LogUtil.error("消耗优惠券失败：" + e.getErrorMessage());
            }

            @Override
            public void onFinish() {

            }
        });
    }

    // -------------------------------抵用券相关结束-------------------------------------------------

    @Override
    public void reloadUrl() {
    }

    /**
     * 控件单次点击事件
     */
    public class PayClickListener implements View.OnClickListener {

        /**
         * Handles both the pay button and the coupon button, telling them apart by view identity.
         */
        @AutoDataInstrumented
        @Override
        public void onClick(View v) {
            AutoDataTracker.trackClick(v);
            if (v == payButton) {
                // Paying is allowed before any attempt and after a failure or cancel; while a
                // payment is in progress (1004) the click is ignored, and after success it closes
                // the screen.
                if (resultCode == 1003 || resultCode == 1002 || resultCode == 1003) {
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), R.string.com_velviria_pay_retry_message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An empty serverid blocks payment; in the local flow it is set either by the
                    // caller or by fillOrderInfo for online URLs.
                    if (!TextUtils.isEmpty(payIntent.serverid)) {
                        payByMode();
                    }
                } else if (resultCode == 1001) {
                    setResultAndExtras();
                    getActivity().finish();
                }
            } else if (v == prizeButton){
                // The picker gets the current params, and its answer comes back to
                // onActivityResult under request code 10002.
                Intent intent = new Intent(getActivity(), MMCPrizeActivity.class);
                intent.putExtra("com_velviria_pay_intent_params", payIntent);
                startActivityForResult(intent, 10002);
            }
        }
    }
}
