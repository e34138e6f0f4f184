/*
 * Drives an in-app payment from order creation to a final result for several payment channels,
 * chosen through the static payFlow. startPay stores the request parameters and then takes one of
 * two paths. When payVersion is not 2, placeOrder builds a channel-specific order string and
 * creates the order through OrderAsync. When payVersion is 2, queryOrderAndPay submits the order
 * and fetches prepayment data from the server. Channel handlers are created lazily by the get and
 * initGMPay methods, and all of them report to one PayCallbackListener, which turns their events
 * into notify calls posted to the main thread for the OnOrderResult given at construction. payFlow
 * must be set and the matching handler obtained before startPay, and payParams is shared state
 * that every later callback reads.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.velviria.sdk_pay.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import oms.mmc.encode.ContentEncoder;
import oms.mmc.pay.alipay.AliPayHandler;
import oms.mmc.pay.alipay.AliPayUtils;
import oms.mmc.pay.gmpay.GMPayManagerV3;
import oms.mmc.pay.gmpay.GMPayUtils;
import oms.mmc.pay.mmpay.MMPayOrderHelper;
import oms.mmc.pay.mmpay.MMPayPurchase;
import oms.mmc.pay.unionpay.UnionPayHandler;
import oms.mmc.pay.unionpay.UnionPayUtils;
import oms.mmc.pay.wxpay.WxPayHandler;
import oms.mmc.pay.wxpay.WxPayUtils;
import oms.mmc.tools.UmengAgent;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.PreferenceUtils;
import oms.mmc.web.WebIntentParams;

import org.json.JSONException;
import org.json.JSONObject;

// 支付项目的核心控制类, 在这里实现支付相关的核心逻辑
public class MMCPayController {

    /**
     * Log tag shared by every log call here, including the static ServiceContent helpers.
     */
    public static final String logTag = "MMCPayController";

    // 支付方式
    public enum MMCPayFlow {
        ALIPAY,
        WECHAT,
        UNIONPAY,
        GMPAY,// google应用内支付
        MMPAY,// 移动支付
        WECHATH5, // Wechat-H5支付
        /**
         * NONE makes startPay return at once without any callback.
         */
        NONE
    }

    /**
     * Static, so the chosen channel is shared by every controller instance; startPay,
     * onActivityResult and every dispatch branch read it, so it must be set before a payment
     * starts and left alone until the result arrives.
     */
    public static MMCPayFlow payFlow = MMCPayFlow.NONE;

    /**
     * Bound to the main looper, so result notifications reach the receiver on the UI thread
     * whichever thread the order or channel callback ran on.
     */
    private Handler mainHandler;
    private Context context;

    private AliPayHandler aliPay;
    private WxPayHandler wxPay;
    private UnionPayHandler unionPay;
    private GMPayManagerV3 gmPay;
    private MMPayPurchase mmPay;
    /**
     * Final receiver of results; when null, the notify methods silently drop the result.
     */
    private OnOrderResult payResult;
    /**
     * One listener handed to every channel handler, so all channels funnel into the same success,
     * failure and cancel path.
     */
    private PayCallbackListener payListener;
    private OrderAsync orderAsync;
    /**
     * Listeners told when an order id is known; the constructor registers the first one, so it
     * always runs before any added later.
     */
    private List<OnOrderCallBack> orderCallbacks = new ArrayList<OnOrderCallBack>();
    /**
     * Parameters of the payment in progress, set by startPay and read by every later callback;
     * starting a second payment before the first reports changes what the first one's callbacks
     * see.
     */
    private PayIntentParams payParams;

    /**
     * Set by onGMInitFinish; until then a GM payment is parked in pendingTask instead of being
     * started.
     */
    private boolean gmInitFinished = false;// 初始化成功的标志
    private boolean mmInitFinished = false;
    /**
     * Holds at most one parked payment: a new one replaces the old, and it runs only when the init
     * callback whose tag it matches arrives.
     */
    private DelayedPayTask pendingTask;// 延时任务


    public MMCPayController(Context context, OnOrderResult onOrderResult) {
        this.context = context;
        this.payResult = onOrderResult;
        payListener = new PayCallbackListener();
        orderAsync = OrderAsync.getInstance(context);
        // Looper.getMainLooper lets the controller be built on any thread while still posting
        // results to the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        // 监听订单生成,记录orderId
        addOrderCallBack(new OnOrderCallBack() {
            @Override
            public void callback(String orderId, int result) {
                // An order id that arrives before startPay has set payParams is not recorded.
                // Otherwise it is kept in payParams, which later reports and verifyOrder use, and
                // in preferences as the last order key.
                if (payParams != null) {
                    payParams.orderId = orderId;// 这个是唯一标示,对开发而言
                    PreferenceUtils.setLastOrderKey(context, orderId);
                }
            }
        });
    }


    /**
     * Null callbacks are ignored; adding the same callback twice makes it run twice.
     */
    public void addOrderCallBack(OnOrderCallBack callBack) {
        if (callBack != null) {
            orderCallbacks.add(callBack);
        }
    }

    /**
     * Only the handler that matches the current payFlow receives the result, so the result must
     * come back while payFlow still names that channel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (gmPay != null && payFlow == MMCPayFlow.GMPAY) {
            gmPay.onActivityResult(requestCode, resultCode, data);
        }

        if (unionPay != null && payFlow == MMCPayFlow.UNIONPAY) {
            unionPay.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only the WeChat and GM handlers are released here.
     */
    public void release() {
        if (wxPay != null) {
            wxPay.release();
        }

        if (gmPay != null) {
            gmPay.release();
        }
    }

    public void post(Runnable r) {
        mainHandler.post(r);
    }

    public AliPayHandler getAliPay(Activity activity) {
        // Created once with the first activity passed; later calls return the same handler even if
        // given another activity.
        if (aliPay == null)
            aliPay = new AliPayHandler(activity, payListener);
        return aliPay;
    }

    public WxPayHandler getWxPay(Activity activity) {
        // Same lazy rule as getAliPay: the first activity stays with the handler.
        if (wxPay == null)
            wxPay = new WxPayHandler(activity, payListener);
        return wxPay;
    }

    public UnionPayHandler getUnionPay(Activity activity) {
        // Same lazy rule: the first activity passed is kept.
        if (unionPay == null) {
            unionPay = new UnionPayHandler(activity, payListener);
        }
        return unionPay;
    }

    public GMPayManagerV3 initGMPay(Activity activity, String[] gmMixSku, String[] gmSubSku,
                                    String[] gmConsumableSku) {
        // Starts GM billing with no promo code.
        return initGMPay(activity, gmMixSku, gmSubSku, gmConsumableSku, null);
    }

    public GMPayManagerV3 initGMPay(Activity activity, String[] gmMixSku, String[] gmSubSku,
                                    String[] gmConsumableSku, GMPayManagerV3.GMPromoCode gmPromoCode) {
        // init() runs only when the manager is first created; later calls with other SKU arrays
        // return the existing manager unchanged. When init completes, the shared listener's
        // onGMInitFinish is called.
        if (gmPay == null) {
            gmPay = new GMPayManagerV3(activity, gmMixSku, gmSubSku, gmConsumableSku, payListener,
                    gmPromoCode);
            gmPay.init();
        }
        return gmPay;
    }

    // 注意:启动支付
    public void startPay(Activity activity, PayIntentParams params) {
        startPay(activity, params, null);
    }

    public void startPay(Activity activity, PayIntentParams params, Class<?> cls) {
        // With payFlow NONE nothing happens and the receiver is never called.
        if (payFlow == MMCPayFlow.NONE)
            return;
        this.payParams = params;
        // payVersion 2 takes the server-side path; any other value builds the order locally. cls
        // is used only by the WeChat H5 branch of the version 2 path.
        if (params.payVersion == 2) {
            queryOrderAndPay(activity, cls);
        } else {
            placeOrder(activity);
        }
    }


    private void placeOrder(final Activity activity) {
        // Stays null for a flow that has no builder here, such as WECHATH5, and that leads to the
        // immediate failure below.
        String orderContent = null;
        if (payFlow == MMCPayFlow.ALIPAY) {
            orderContent = AliPayUtils.buildOrderContent(activity, payParams.username, payParams.productid, payParams.serverid,
                    payParams.serviceContent, payParams.productName, payParams.productContent, payParams.prizeid, payParams.onLineOrderId, payParams.orderPlatformid);
        }
        if (payFlow == MMCPayFlow.WECHAT) {
            orderContent = WxPayUtils.buildOrderContent(activity, payParams.username,
                    payParams.productid, payParams.serverid, payParams.serviceContent,
                    payParams.productName, payParams.productContent, payParams.isWxPayV3, payParams.prizeid, payParams.onLineOrderId, payParams.orderPlatformid);
        }
        if (payFlow == MMCPayFlow.UNIONPAY) {
            orderContent = UnionPayUtils.buildOrderContent(activity, payParams.username, payParams.productid,
                    payParams.serverid, payParams.serviceContent, payParams.prizeid, payParams.onLineOrderId, payParams.orderPlatformid);
        }
        if (payFlow == MMCPayFlow.GMPAY) {
            orderContent = GMPayUtils.buildOrderContent(activity, payParams.username, payParams.productid,
                    payParams.serverid, payParams.serviceContent, payParams.prizeid, payParams.onLineOrderId, payParams.orderPlatformid);
        }
        if (payFlow == MMCPayFlow.MMPAY) {
            orderContent = MMPayOrderHelper.buildOrderString(activity, payParams.username,
                    payParams.productid, payParams.serverid, payParams.serviceContent, payParams.prizeid);
        }
        if (TextUtils.isEmpty(orderContent)) {
            // No order exists yet, so failure is reported with every field null.
            notifyPayFailure((String) null, null, null, null, null);
            return;
        }

        // 所有的支付都会进行生成订单操作
        LogUtil.debug(logTag, "[PAY] [Order] [Add] 支付第一步请求添加订单时候开发者生成的" +
                "ServiceContent内容:\n" + payParams.serviceContent.getContent());
        // Kept in a final copy so a retry resends exactly the same order content.
        final String postOrderContent = orderContent;
        // The callback's result is read as follows: 0 or an empty id means the order was not
        // created, 2 means a free order, and any other value goes on to the channel payment.
        orderAsync.createOrder(activity, orderContent, new OnOrderCallBack() {
            @Override
            public void callback(final String orderId, final int result) {
                //Activity 为空，不处理！
                if (DensityUtils.isActivityFinished(activity)) {
                    notifyPayFailure(null, payParams.productid, payParams.serverid,
                            payParams.serviceContent, null);
                    return;
                }
                //订单没有生成，进行重试
                if (result == 0 || TextUtils.isEmpty(orderId)) {
                    LogUtil.debug(logTag, "[PAY] 支付重试");
                    // Passes this same callback, so a retried creation comes back through the same
                    // checks; OrderCallbackDispatcher decides how often that happens.
                    OrderCallbackDispatcher.retryCreateOrder(activity, postOrderContent, this, orderAsync,
                            MMCPayController.this);
                } else {
                    // 免单
                    if (result == 2) {
                        LogUtil.debug(logTag, "[PAY] 免单");
                        // A free order never reaches a channel; the dispatcher gets the order
                        // callbacks and this controller so it can do the reporting itself.
                        OrderCallbackDispatcher.handleFreeOrder(orderId, result, payParams.productid, payParams.serverid,
                                payParams.serviceContent, orderCallbacks, MMCPayController.this);
                    } else {
                        LogUtil.debug(logTag, "[PAY] 正常支付");
                        try {
                            if (payFlow == MMCPayFlow.ALIPAY) {
                                AliPayUtils.handleNotify(activity, aliPay, orderId, result,
                                        orderCallbacks);
                            } else if (payFlow == MMCPayFlow.WECHAT) {
                                WxPayUtils.handleNotify(activity, wxPay, orderId, result,
                                        payParams.isWxPayV3, orderCallbacks);
                            } else if (payFlow == MMCPayFlow.UNIONPAY) {
                                UnionPayUtils.handleNotify(activity, unionPay, orderId, result,
                                        orderCallbacks);
                            } else if (payFlow == MMCPayFlow.GMPAY) {
                                // GM and MM pay with an id extracted from the raw result; if
                                // nothing can be extracted, the payment fails at this point.
                                final String codeOrderId = OrderCallbackDispatcher.getOrderIdFromResult(orderId);
                                if (TextUtils.isEmpty(codeOrderId)) {
                                    LogUtil.debug(logTag, "[GMPay] getOrderIdFromResult 为空");
                                    notifyPayFailure(null, payParams.productid,
                                            payParams.serverid, payParams.serviceContent, null);
                                } else if (gmInitFinished) {
                                    // Clearing pendingTask drops any older parked payment so that
                                    // it cannot fire later.
                                    pendingTask = null;
                                    payWithGMPay(activity, gmPay, codeOrderId, result, payParams.serverid);
                                } else {
                                    Toast.makeText(activity, R.string.com_velviria_pay_init, Toast.LENGTH_LONG)
                                            .show();
                                    // The tag matches only the check in onGMInitFinish, which runs
                                    // the task as soon as GM init finishes.
                                    pendingTask = new DelayedPayTask("5") {
                                        @Override
                                        public void run() {
                                            payWithGMPay(activity, gmPay, codeOrderId, result, payParams.serverid);
                                        }
                                    };
                                }

                            } else if (payFlow == MMCPayFlow.MMPAY) {
                                final String codeOrderId = OrderCallbackDispatcher.getOrderIdFromResult(orderId);
                                if (TextUtils.isEmpty(codeOrderId)) {
                                    LogUtil.debug(logTag, "[MMPay] getOrderIdFromResult 为空");
                                    notifyPayFailure(null, payParams.productid,
                                            payParams.serverid, payParams.serviceContent, null);
                                } else if (mmInitFinished) {
                                    pendingTask = null;
                                    payWithMMPay(activity, mmPay, codeOrderId, result, payParams.mmAppCode);
                                } else {
                                    Toast.makeText(activity, R.string.com_velviria_pay_init, Toast.LENGTH_LONG)
                                            .show();
                                    // The tag matches only the check in onInitFinish, which runs
                                    // this task 1000 ms after MM init finishes.
                                    pendingTask = new DelayedPayTask("3") {
                                        @Override
                                        public void run() {
                                            payWithMMPay(activity, mmPay, codeOrderId,
                                                    result, payParams.mmAppCode);
                                        }
                                    };

                                }
                            }
                        } catch (Exception e) {
                            // Any exception from a channel call becomes a failure report, so the
                            // receiver still hears back.
                            LogUtil.error(logTag, "[PAY] pay方法执行出错", e);
                            e.printStackTrace();
                            notifyPayFailure(null, payParams.productid,
                                    payParams.serverid, payParams.serviceContent, null);
                        }
                    }

                }
            }
        });
    }

    /**
     * Two server calls in a row: submitOrder yields the order id, then payOrder yields
     * channel-specific prepayment data that is handed to the channel.
     */
    private void queryOrderAndPay(final Activity activity, final Class<?> cls) {

        // 从服务端获取订单id
        OrderAsync.submitOrder(activity, payParams, new OrderAsync.OnDataCallBack() {
            @Override
            public void onCallBack(Object data) {
                // The cast relies on submitOrder delivering an OrderInfo or null.
                OrderInfo orderInfo = (OrderInfo) data;
                handleOrderInfo(orderInfo);
            }

            public void handleOrderInfo(OrderInfo orderInfo) {
                // A missing order or a finished activity fails with no order id, since none is
                // known yet.
                if (DensityUtils.isActivityFinished(activity) || orderInfo == null) {
                    notifyPayFailure(null, payParams.productid, payParams.serverid,
                            payParams.serviceContent, null);
                    return;
                }

                final String id = orderInfo.getData().getId();
                // 处理订单回调
                OrderCallbackDispatcher.notifyOrderCallbacks(orderCallbacks, id, 200);

                // 从服务端付款,获取预支付的一些参数
                OrderAsync.payOrder(activity, id, payParams.payMark, new OrderAsync.OnDataCallBack() {
                    @Override
                    public void onCallBack(Object data) {
                        String payInfo = (String) data;
                        handlePayInfo(payInfo);
                    }

                    public void handlePayInfo(String payInfo) {
                        if (DensityUtils.isActivityFinished(activity) || TextUtils.isEmpty(payInfo)) {
                            notifyPayFailure(null, payParams.productid, payParams.serverid,
                                    payParams.serviceContent, null);
                            return;
                        }

                        // Each branch returns only when the reply parses and reports success. Any
                        // other outcome, including a flow with no branch here such as GMPAY, falls
                        // through to the failure report that carries the order id.
                        if (payFlow == MMCPayFlow.ALIPAY) {
                            WayPayInfo.AliPayInfo aliPayInfo = WayPayInfo.AliPayInfo.toAliPayInfo(payInfo, payParams.payMark);
                            if (aliPayInfo != null && aliPayInfo.success()) {
                                AliPayUtils.payDirect(activity, aliPay, id, aliPayInfo.getContent());
                                return;
                            }
                        } else if (payFlow == MMCPayFlow.WECHAT) {
                            WayPayInfo.WxInfo wxInfo = WayPayInfo.WxInfo.toWxInfo(payInfo, payParams.payMark);
                            if (wxInfo != null && wxInfo.success()) {
                                WxPayUtils.payDirect(activity, wxPay, id,
                                        wxInfo.getOrderContent(), payParams.isWxPayV3);
                                return;
                            }
                        } else if (payFlow == MMCPayFlow.UNIONPAY) {
                            WayPayInfo.UnionInfo unionInfo = WayPayInfo.UnionInfo.toUnionInfo(payInfo, payParams.payMark);
                            if (unionInfo != null && unionInfo.success()) {
                                UnionPayUtils.payDirect(activity, unionPay, unionInfo.getTn(),
                                        unionInfo.getMode(), unionInfo.getOrderId());
                                return;
                            }
                        } else if (payFlow == MMCPayFlow.WECHATH5) {
                            WayPayInfo.WxH5Info wxH5Info = WayPayInfo.WxH5Info.toWxH5Info(payInfo, payParams.payMark);
                            // H5 needs an activity class to show the payment page; when cls is
                            // null it fails like any other unparsed reply.
                            if (wxH5Info != null && wxH5Info.success() && cls != null) {
                                WebIntentParams webParams = new WebIntentParams();
                                webParams.setUrl(wxH5Info.getUrl());
                                Intent intent = new Intent(activity, cls);
                                intent.putExtra("com_velviria_web_intent_params", webParams);
                                try {
                                    // The page's result returns to the calling activity under
                                    // request code 10003; onActivityResult here forwards nothing
                                    // for WECHATH5.
                                    activity.startActivityForResult(intent, 10003);
                                } catch (Exception e) {
                                }
                                return;
                            }
                        }

                        notifyPayFailure(id, payParams.productid, payParams.serverid,
                                payParams.serviceContent, null);
                    }
                });
            }
        });
    }

    /**
     * Order callbacks hear the id before the purchase starts. The caller passes the server id as
     * the fifth argument, and it becomes the second argument of pay.
     */
    private void payWithGMPay(Activity activity, GMPayManagerV3 gmPay, String orderId,
                              int backResult, String mmAppCode) {
        OrderCallbackDispatcher.notifyOrderCallbacks(orderCallbacks, orderId, backResult);
        Random random = new Random();
        // nextInt(100) yields 0 to 99, so the third argument ranges from 868 to 967.
        gmPay.pay(activity, mmAppCode, random.nextInt(100)+868, orderId);
    }


    @Deprecated
    private void payWithMMPay(Activity activity, MMPayPurchase mmPay, String orderId,
                              int backResult, String mmAppCode) {
        OrderCallbackDispatcher.notifyOrderCallbacks(orderCallbacks, orderId, backResult);
        // The MM purchase reports through the shared listener, like every other channel.
        mmPay.startPurchase(activity, orderId, mmAppCode, payListener);
    }

    /**
     * The developer's payload paired with a version. It is Serializable so that it can travel
     * inside PayIntentParams as an intent extra, which handleResult reads back.
     */
    public static class ServiceContent implements Serializable {
        private static final long serialVersionUID = 4733941315710253951L;
        private int version; // 内容版本
        private String content; // 服务端解析的真实内容

        public ServiceContent(int version, String content) {
            this.version = version;
            this.content = content;
        }



        // 获取内容转化为字符串
        public String getContentString() {
            // Wraps version and content in JSON and encodes the text with ContentEncoder;
            // parseServiceContent reverses both steps. A null content removes the key during put,
            // so parsing such a string later fails and returns null.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("version", version);
                jsonObject.put("content", content);
            } catch (JSONException e) {

                LogUtil.error(logTag, "getContentString执行出错", e);
            }
            return ContentEncoder.encode(jsonObject.toString());
        }

        /**
         * Any decode, charset, JSON or missing-key error is logged and null is returned, so
         * callers must handle null.
         */
        public static ServiceContent parseServiceContent(String content) {
            try {
                String decodeRawContent = new String(ContentEncoder.decode(content),
                        "UTF-8");
                JSONObject jsonObject = new JSONObject(decodeRawContent);
                int version = jsonObject.getInt("version");
                String rawContent = jsonObject.getString("content");
                return new MMCPayController.ServiceContent(version, rawContent);
            } catch (Exception e) {
                LogUtil.error(logTag, "parseServiceContent执行出错", e);
            }
            return null;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }

    /**
     * 回调中不带订单号
     */
    public interface OnOrderResult {
        /**
         * The notify methods and handleResult check for OnOrderResult2 and then call only its
         * order-id overloads, so an OnOrderResult2 implementer never receives these three-argument
         * calls from this class.
         */
        void onPaySuccessed(String productId, String serverid, ServiceContent serviceContent);

        void onPayFailture(String productId, String serverid, ServiceContent serviceContent);

        void onPayCancel(String productId, String serverid, ServiceContent serviceContent);
    }

    /**
     * 回调中带订单号
     */
    public interface OnOrderResult2 extends OnOrderResult {
        void onPaySuccessed(String orderId, String productId, String serverid, ServiceContent serviceContent);

        void onPayFailture(String orderId, String productId, String serverid, ServiceContent serviceContent);

        void onPayCancel(String orderId, String productId, String serverid, ServiceContent serviceContent);
    }

    // 订单生成之后的回调
    public interface OnOrderCallBack {
        /**
         * backResult is 200 on the version 2 path, and on the other path it is the result code
         * that order creation returned.
         */
        void callback(String orderId, int backResult);
    }

    /**
     * 用于处理支付结果
     */
    private class PayCallbackListener implements OnMMCPayListener {
        @Override
        public void onPayCancel(String orderId) {
            LogUtil.error(logTag, "支付取消--->orderId:" + payParams.orderId);
            notifyPayCancel(payParams.orderId, payParams.productid,
                    payParams.serverid, payParams.serviceContent);
        }

        @Override
        public void onPaySuccessed(String orderId) {
            // Version 2 confirms the payment with the server before reporting, and each new
            // success restarts the attempt count at 1; any other version reports success at once.
            if (payParams.payVersion == 2) {
                verifyAttempts = 1;
                verifyOrder(orderId);
            } else {
                notifyPaySuccess(orderId);
            }
        }

        private void notifyPaySuccess(String orderId) {
            // Reports the fields recorded in payParams, not the orderId argument.
            MMCPayController.this.notifyPaySuccess(payParams.orderId, payParams.productid,
                    payParams.serverid, payParams.serviceContent);

        }

        /**
         * An odd count means retry after 1 s, and an even count means give up. Trace: query 1 is
         * unpaid, so a retry is posted and the count becomes 2; query 2 is unpaid, so a
         * "verifyFail" event is tracked, failure with "50000" is reported, and the count becomes
         * 3.
         */
        private int verifyAttempts = 1;

        private void verifyOrder(final String orderID) {

            // Queries payParams.orderId, which the order callback recorded.
            OrderAsync.verifyOrder(context, payParams.orderId, new OrderAsync.OnDataCallBack() {
                @Override
                public void onCallBack(Object data) {
                    OrderInfo orderInfo = (OrderInfo) data;
                    handleOrderInfo(orderInfo);
                }

                public void handleOrderInfo(OrderInfo orderInfo) {
                    // Nothing is reported at all once the context is finished.
                    if (DensityUtils.isActivityFinished(context)) {
                        return;
                    }

                    if (orderInfo != null && orderInfo.getData().getIsPaid()) {
                        // A confirmed payment is reported from the server's order data rather than
                        // from payParams, with jsonAttributes wrapped as version 1 content.
                        MMCPayController.this.notifyPaySuccess(orderInfo.getData().getId(),
                                orderInfo.getData().getAppId(), orderInfo.getData().getProductId(),
                                new ServiceContent(1, orderInfo.getData().getJsonAttributes()));
                    } else {
                        if (verifyAttempts % 2 == 0) {
                            UmengAgent.trackEvent(context, "verifyFail");
                            PayCallbackListener.this.onPayFailture(payParams.orderId, "50000");
                        } else {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    verifyOrder(payParams.orderId);
                                }
                            }, 1000);
                        }
                        verifyAttempts++;
                    }
                }
            });
        }

        @Override
        public void onPayFailture(String orderId, String string) {
            // The string becomes notifyPayFailure's statusCode; the id and product fields come
            // from payParams.
            notifyPayFailure(payParams.orderId, payParams.productid,
                    payParams.serverid, payParams.serviceContent, string);
        }

        @Override
        public void onGMPaySuccessed(final String orderId, final int responseCode, String purchaseData,
                                     String dataSignature) {
            LogUtil.debug(logTag, "GM支付成功！！！");

            // With an online order id, success waits for the upload: true goes on to
            // onPaySuccessed, which for version 2 also verifies, and false fails with "50000".
            // Without one, the upload runs unobserved and success is reported at once.
            if (!TextUtils.isEmpty(payParams.onLineOrderId)) {
                orderAsync.uploadGooglePayData(responseCode, purchaseData, dataSignature, null,
                        new OrderAsync.OnGmResultListener() {
                            @Override
                            public void sendResultSuccess(boolean flag) {
                                if (flag) {
                                    PayCallbackListener.this.onPaySuccessed(orderId);
                                } else {
                                    PayCallbackListener.this.onPayFailture(orderId, "50000");
                                }
                            }
                        });
            } else {
                orderAsync.uploadGooglePayData(responseCode, purchaseData, dataSignature, null, null);
                onPaySuccessed(orderId);
            }
        }

        @Override
        public void onGMInitFinish() {
            // The flag is set only when this controller created a GM manager, and the parked task
            // runs synchronously on whichever thread delivers this call.
            if (gmPay != null) {
                gmInitFinished = true;
                if (pendingTask != null && pendingTask.matchesTag("5")) {
                    pendingTask.run();
                    pendingTask = null;
                }
            }
        }

        @Override
        public void onInitFinish(String result) {
            // Sets the flag only when mmPay is set, and runs the parked task through runDelayed.
            if (mmPay != null) {
                mmInitFinished = true;
                if (pendingTask != null && pendingTask.matchesTag("3")) {
                    // runDelayed builds a Handler on the calling thread, so this callback must
                    // arrive on a thread that has a Looper.
                    pendingTask.runDelayed(1000L);
                    pendingTask = null;
                }
            }
        }

        /**
         * The remaining listener events need no action in this class.
         */
        @Override
        public void onInitFinished() {
        }

        @Override
        public void onBeforeApply() {
        }

        @Override
        public void onAfterApply() {
        }

        @Override
        public void onBeforeDownload() {
        }

        @Override
        public void onAfterDownload() {
        }

        @Override
        public void onUnsubscribeFinish(String result) {
        }

        @Override
        public void onBillingFinish(String code, HashMap<String, Object> params) {
        }

        @Override
        public void onQueryFinish(String code, HashMap<String, Object> params) {
        }
    }

    /**
     * Static entry point for the activity that receives the pay screen's result. It reads
     * PayIntentParams from the extra: 1001 reports success, 1002 failure, 1003 cancel, and any
     * other code calls nothing. Unlike the notify methods, it calls the listener synchronously on
     * the caller's thread.
     */
    public static void handleResult(int resultCode, Intent data, OnOrderResult onOrderResult) {
        if (onOrderResult == null) {
            // A null receiver is rejected with an exception, since no result could be delivered.
            throw new IllegalArgumentException("onOrderResult是空的");
        }

        // Missing data means failure with every field null.
        if (data == null) {
            if (onOrderResult instanceof OnOrderResult2) {
                ((OnOrderResult2) onOrderResult).onPayFailture(null, null, null, null);
            } else {
                onOrderResult.onPayFailture(null, null, null);
            }
            return;
        }
        PayIntentParams params = (PayIntentParams) data.getSerializableExtra("com_velviria_pay_intent_params");
        // Data without the params extra is treated the same way as missing data.
        if (params == null) {
            LogUtil.error(logTag, "支付界面返回的数据为空,resultCode=" + resultCode);
            if (onOrderResult instanceof OnOrderResult2) {
                ((OnOrderResult2) onOrderResult).onPayFailture(null, null, null, null);
            } else {
                onOrderResult.onPayFailture(null, null, null);
            }
            return;
        }
        if (resultCode == 1001) {
            if (onOrderResult instanceof OnOrderResult2) {
                ((OnOrderResult2) onOrderResult).onPaySuccessed(params.orderId, params.productid, params.serverid, params.serviceContent);
            } else {
                onOrderResult.onPaySuccessed(params.productid, params.serverid, params.serviceContent);
            }
        } else if (resultCode == 1002) {
            if (onOrderResult instanceof OnOrderResult2) {
                ((OnOrderResult2) onOrderResult).onPayFailture(params.orderId, params.productid, params.serverid, params.serviceContent);
            } else {
                onOrderResult.onPayFailture(params.productid, params.serverid, params.serviceContent);
            }

        } else if (resultCode == 1003) {
            if (onOrderResult instanceof OnOrderResult2) {
                ((OnOrderResult2) onOrderResult).onPayCancel(params.orderId, params.productid, params.serverid, params.serviceContent);
            } else {
                onOrderResult.onPayCancel(params.productid, params.serverid, params.serviceContent);
            }
        }
    }

    /**
     * Posted to the main thread; payResult is checked when the task runs, not when it is posted.
     */
    public void notifyPaySuccess(final String orderId, final String productid, final String serverid,
                          final ServiceContent serviceContent) {
        post(new Runnable() {
            @Override
            public void run() {
                if (payResult == null)
                    return;
                if (payResult instanceof OnOrderResult2) {
                    ((OnOrderResult2) payResult).onPaySuccessed(orderId, productid, serverid,
                            serviceContent);
                } else {
                    payResult.onPaySuccessed(productid, serverid, serviceContent);
                }
            }
        });
    }

    /**
     * The OnOrderResult methods have no status parameter, so statusCode does not reach the
     * receiver.
     */
    public void notifyPayFailure(final String orderId, final String productid, final String serverid,
                          final ServiceContent serviceContent, final String statusCode) {
        post(new Runnable() {
            @Override
            public void run() {
                if (payResult == null)
                    return;
                if (payResult instanceof OnOrderResult2) {
                    ((OnOrderResult2) payResult).onPayFailture(orderId, productid, serverid,
                            serviceContent);
                } else {
                    payResult.onPayFailture(productid, serverid, serviceContent);
                }
            }
        });
    }

    /**
     * Same dispatch as notifyPaySuccess, calling the cancel methods.
     */
    public void notifyPayCancel(final String orderId, final String productid, final String serverid,
                         final ServiceContent serviceContent) {
        post(new Runnable() {
            @Override
            public void run() {
                if (payResult == null)
                    return;
                if (payResult instanceof OnOrderResult2) {
                    ((OnOrderResult2) payResult).onPayCancel(orderId, productid, serverid,
                            serviceContent);
                } else {
                    payResult.onPayCancel(productid, serverid, serviceContent);
                }
            }
        });
    }

    /**
     * A parked payment that runs only when its tag matches; subclasses supply run().
     */
    abstract class DelayedPayTask implements Runnable {
        String tag;

        public DelayedPayTask(String tag) {
            this.tag = tag;
        }

        public boolean matchesTag(String tag) {
            // A null or empty tag never matches, so such a task would never run from the init
            // callbacks.
            if (TextUtils.isEmpty(this.tag))
                return false;
            return this.tag.equals(tag);
        }

        public void runDelayed(long duration) {
            // The no-argument Handler binds to the calling thread's looper, so the delayed run
            // happens on that thread.
            new Handler().postDelayed(this, duration);
        }
    }
}
