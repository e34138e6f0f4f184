/*
 * Sends the payment SDK's order requests over HTTP and turns the server replies into callbacks.
 * There are two request styles. The instance methods (the Google Play upload and the older order
 * creation) turn a JSON body into a signed appkey/content/sign form through postSignedRequest.
 * Each reply becomes a BaseData from parseResponse or createEmptyResponse. The static request
 * methods call the order base URL with plain parameters and mostly parse OrderInfo. Each of the
 * five static request methods shows a non-cancelable progress dialog, and its reply handler
 * returns early once the activity is finished. submitOrder, showLockedOrderDialog,
 * queryUnfinishedOrder and unlockOrder form a chain: a 403 on submit looks up the locked order,
 * offers to unlock it, and submits again after a successful unlock. A Google Play upload that
 * fails is saved as a task for SaveOrderService.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.MMCHttpClient;
import com.velviria.base.http.error.HttpError;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.sdk_pay.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.pay.service.SaveOrderService;
import oms.mmc.signature.ContentCodec;
import oms.mmc.tools.UmengAgent;
import oms.mmc.util.CommonUtils;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.PackageUtils;
import oms.mmc.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有发起订单异步的接口
 */
public class OrderAsync {

    public static final String LOG_TAG = "OrderAsync";

    /**
     * Lazily created shared instance, returned by getInstance.
     */
    private static OrderAsync instance;

    /**
     * Holds the application context, not the caller's context, so the shared instance does not
     * keep an Activity alive.
     */
    private Context appContext;

    /**
     * Store where a failed Google Play upload is saved as an OrderTask before SaveOrderService is
     * started.
     */
    private OrderTaskStore taskManager;

    private int counter = 0;

    /**
     * Private constructor, reached only through getInstance. The task store receives the same
     * application context.
     */
    private OrderAsync(Context context) {
        super();
        appContext = context.getApplicationContext();
        taskManager = new OrderTaskStore(appContext);
    }

    /**
     * Double-checked locking creates the instance once. Only the first caller's context is used,
     * and the contexts passed in later calls are ignored.
     */
    public static OrderAsync getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderAsync.class) {
                if (instance == null) {
                    instance = new OrderAsync(context);
                }
            }
        }
        return instance;
    }

    /**
     * Google PlayStore 通用上送参数接口
     */
    public void uploadGooglePayData(final int requestCode, final String purchaseData, final String signature, final String promoCode, final OnGmResultListener listener) {

        LogUtil.debug(LOG_TAG, "GooglePay async send data to server:" + purchaseData);

        // The body has the purchase data encoded with ContentCodec, the signature as given, and
        // the request code under RESPONSE_CODE. promocode is added only when it is non-empty. A
        // JSONException is only printed, so the body may go out with fields missing.
        JSONObject object = new JSONObject();
        try {
            // purchaseData must not be null, because getBytes is called on it.
            object.put("INAPP_PURCHASE_DATA", ContentCodec.encode(purchaseData.getBytes()));
            object.put("INAPP_DATA_SIGNATURE", signature);
            object.put("RESPONSE_CODE", requestCode);
            if (!TextUtils.isEmpty(promoCode)) {
                object.put("promocode", promoCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The plain JSON is kept so that the failure path can encode and sign it again for the
        // saved task.
        final String content = object.toString();

        // buildPostRequest encodes this whole JSON again, so the purchase data ends up encoded
        // twice: once inside the JSON and once as the form content.
        postSignedRequest(content, PayConfig.getGooglePayUrl(), new OnDataCallBack<BaseData>() {

            @Override
            public void onCallBack(BaseData data) {
                // Only status 1 counts as success. Status 0 from a network error, an empty reply
                // or an unparseable reply all go to the else branch, and so does status 2.
                if (data.isSuccess()) {
                    if (listener != null) {
                        listener.sendResultSuccess(true);
                    }
                    LogUtil.debug(LOG_TAG, "Gm支付通知改变服务器状态成功!!!");
                } else {

                    if (listener != null) {
                        listener.sendResultSuccess(false);
                    }
                    // Rebuilds the same appkey/content/sign triple that buildPostRequest sends, so
                    // the saved task can repeat the identical form post.
                    HashMap<String, String> dataMap = new HashMap<>();
                    dataMap.put("appkey", PayConfig.getAppKey());

                    String encodeContent = ContentCodec.encode(content.getBytes());
                    String signContent = PayConfig.signContent(encodeContent);

                    dataMap.put("content", encodeContent);
                    dataMap.put("sign", signContent);

                    OrderTask task = new OrderTask(PayConfig.getGooglePayUrl(), "post", dataMap);
                    // The task is saved before SaveOrderService is started with the application
                    // context.
                    taskManager.saveTask(task);
                    SaveOrderService.start(appContext);

                }
            }
        });
    }

    /**
     * 下单接口（方式一）
     */
    public void createOrder(final Activity activity, String orderContent, final MMCPayController.OnOrderCallBack callback) {

        // Records an event before the request. The result event is recorded in the callback.
        UmengAgent.trackEvent(appContext, "mmc_get_order");

        // The dialog cannot be cancelled. It is dismissed only in the callback that
        // postSignedRequest delivers from onFinish.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.com_velviria_pay_order_request));
        progressDialog.setCancelable(false);
        progressDialog.show();

        postSignedRequest(orderContent, PayConfig.getCreateOrderUrl(), new OnDataCallBack<BaseData>() {

            @Override
            public void onCallBack(BaseData data) {
                progressDialog.dismiss();
                int status = data.getStatus();
                String content = data.getContent();

                // Content is passed on only for status 1 or 2, and the status is always passed
                // unchanged. For example, status 0 gives null content and the fail event. Status 3
                // gives null content but still records the success event, because only 0 is
                // treated as failure.
                if (status != 1 && status != 2) {
                    content = null;
                }
                if (status == 0) {
                    UmengAgent.trackEvent(activity, "mmc_get_order_fail");
                } else {
                    UmengAgent.trackEvent(activity, "mmc_get_order_success");
                }

                if (callback != null) {
                    callback.callback(content, data.getStatus());
                }
            }
        });

    }

    /**
     * PrizeID支付下单接口
     */
    public void requestPrizeOrder(String userid, String productId, String prizeruleid, int page, String channel, String appId, final MMCPayController.OnOrderCallBack callback) {

        // Form request with method code 1, the same code buildPostRequest uses for its signed
        // post. apptype is fixed to "1", and page becomes a decimal string. No dialog is shown and
        // no activity is checked.
        HttpRequest request = new HttpRequest.Builder(PayConfig.getPrizeOrderUrl())
                .setMethod(1)
                .addParam("appkey", PayConfig.getAppKey())
                .addParam("userid", userid)
                .addParam("productid", productId)
                .addParam("prizeruleid", prizeruleid)
                .addParam("apptype", "1")
                .addParam("page", page + "")
                .addParam("channel", channel)
                .addParam("appid", appId)
                .build();

        MMCHttpClient httpClient = MMCHttpClient.getInstance(appContext);

        httpClient.request(request, new HttpCallback() {

            // Holds the parsed or empty reply between onSuccess or onError and onFinish, which
            // reads it.
            private BaseData response;

            @Override
            public void onSuccess(Object result) {
                String jsonString = (String) result;
                response = parseResponse(jsonString);
            }

            @Override
            public void onError(HttpError error) {
                response = createEmptyResponse();
            }

            @Override
            public void onFinish() {
                // The callback is called without a null check, so callers must pass one. It
                // receives the content and status exactly as parseResponse or createEmptyResponse
                // produced them.
                callback.callback(response.getContent(), response.getStatus());
            }
        });

    }

    /**
     * 下单请求接口
     */
    public static void submitOrder(final Activity activity, final PayIntentParams params, final OnDataCallBack<OrderInfo> callback) {

        // The dialog stays up until a reply arrives. If the activity has finished by then, it is
        // never dismissed here.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.com_velviria_pay_order_request));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // An empty userid is written back into params as "0". A later resubmission, or
        // queryUnfinishedOrder with the same params, therefore sends "0".
        if (TextUtils.isEmpty(params.userid)) {
            params.userid = "0";
        }

        // The capacity of 25 leaves room for the up to 18 entries put below.
        Map<String, Object> paramsMap = new HashMap<>(25);

        paramsMap.put("system", "Android");
        paramsMap.put("system_version", Build.VERSION.RELEASE);
        paramsMap.put("device_brand", Build.BRAND);
        paramsMap.put("device_model", CommonUtils.getDeviceModel());
        paramsMap.put("device_sn", CommonUtils.getDeviceIdentifier(activity));
        paramsMap.put("device_name", CommonUtils.getDeviceModel());

        // Region and language come from the activity's current resource configuration, not from
        // the system default locale.
        Locale locale = activity.getResources().getConfiguration().locale;

        paramsMap.put("device_region", locale.getCountry());
        paramsMap.put("device_language", locale.getLanguage());
        // Short zone name without daylight saving, taken from the JVM default time zone.
        paramsMap.put("device_timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        paramsMap.put("app_version", PackageUtils.getVersionName(activity));
        // The channel id must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException otherwise.
        paramsMap.put("store_id", Integer.parseInt(CommonUtils.getChannelId(activity)));

        paramsMap.put("user_id", params.userid);
        paramsMap.put("app_id", params.productid);

        // custom_amount is sent only for a positive price. For zero or a negative price the key is
        // omitted.
        if (params.productPrice > 0) {
            paramsMap.put("custom_amount", params.productPrice);
        }

        // With no service content the attributes are the empty JSON object string "{}".
        if (params.serviceContent == null) {
            paramsMap.put("attributes", "{}");
        } else {
            paramsMap.put("attributes", params.serviceContent.getContent());
        }

        // An online service id takes precedence and also sends order_id. For example, with
        // onLineServerId "s9" and onLineOrderId "o1", product_prototype_id is "s9" and order_id is
        // "o1". With an empty onLineServerId only serverid is sent, and no order_id.
        if (TextUtils.isEmpty(params.onLineServerId)) {
            paramsMap.put("product_prototype_id", params.serverid);
        } else {
            // 判断是否有线上服务单号
            paramsMap.put("product_prototype_id", params.onLineServerId);
            paramsMap.put("order_id", params.onLineOrderId);
        }


        // 7000 ms timeout, 0 retries and a 1.0 backoff multiplier. The app id is sent both as a
        // header and as the app_id parameter.
        HttpRequest request = new HttpRequest.Builder(PayConfig.getOrderBaseUrl())
                .setMethod(1)
                .setTimeout(7000, 0, 1.0f)
                .addHeader("X-Talvavan-App-ID", params.productid)
                .addParams(paramsMap)
                .build();
        LogUtil.log("订单请求信息url：" + request.getUrl() + "  参数:" + request.getParams().toString());

        MMCHttpClient httpClient = MMCHttpClient.getInstance(activity);
        httpClient.request(request, new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                // For a finished activity this returns before the dismiss and before the callback,
                // so the caller hears nothing.
                if (DensityUtils.isActivityFinished(activity)) {
                    return;
                }
                progressDialog.dismiss();
                String jsonString = (String) result;
                // A null from toOrderInfo is treated as a parse failure and reported as a null
                // callback.
                OrderInfo info = OrderInfo.toOrderInfo(jsonString);
                if (info == null) {
                    LogUtil.log("请求订单信息，请求成功，解析失败");
                    if (callback != null) {
                        callback.onCallBack(null);
                    }
                } else {
                    LogUtil.log("请求订单信息，请求成功:" + jsonString);
                    if (callback != null) {
                        callback.onCallBack(info);
                    }
                }
            }

            @Override
            public void onError(HttpError error) {

                if (DensityUtils.isActivityFinished(activity)) {
                    return;
                }

                progressDialog.dismiss();
                LogUtil.log("请求订单信息，请求失败:" + error.getMessage());

                // A 403 means a locked order exists. The callback is handed to
                // showLockedOrderDialog instead of being called here, and no toast is shown.
                if (error.getCode() == 403) {
                    // 存在已锁定的订单，那么就要显示这个订单，并不是跳到下单
                    showLockedOrderDialog(activity, params, callback);
                } else {
                    if (callback != null) {
                        callback.onCallBack(null);
                    }
                    // For other errors the callback gets null first, then the server message
                    // appears as a toast.
                    Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 锁定订单
     */
    public static void showLockedOrderDialog(final Activity activity, final PayIntentParams params, final OnDataCallBack<OrderInfo> callback) {

        // Reuses submitOrder's params, so user_id is already "0" when it was empty.
        queryUnfinishedOrder(activity, params, new OnDataCallBack<OrderInfo>() {

            @Override
            public void onCallBack(final OrderInfo info) {

                // For a live activity with a parsed order, this branch returns without calling the
                // callback whether or not the order is locked. The callback is reached again only
                // through the resubmission below.
                if (!DensityUtils.isActivityFinished(activity) && info != null) {
                    if (info.getData().getIsLocked()) {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.com_velviria_pay_tips)
                                .setMessage(R.string.com_velviria_pay_tips_has_no_pay)
                                .setPositiveButton(R.string.com_velviria_pay_handing_help, new DialogInterface.OnClickListener() {

                                    @Override
                                    @AutoDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        AutoDataTracker.trackDialogClick(dialog, which);
                                        // Closes the payment activity and opens the help page. The
                                        // original callback is never called on this path.
                                        activity.finish();
                                        WebBrowserActivity.startWebBrowser(activity, "https://m.help.example/Index/answerList");
                                    }
                                })
                                .setNegativeButton(R.string.com_velviria_pay_handing_order, new DialogInterface.OnClickListener() {

                                    @Override
                                    @AutoDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        AutoDataTracker.trackDialogClick(dialog, which);

                                        // Unlocks the order id returned by the lookup.
                                        unlockOrder(activity, info.getData().getId(), new OnDataCallBack<Boolean>() {

                                            @Override
                                            public void onCallBack(Boolean isUnlock) {

                                                if (DensityUtils.isActivityFinished(activity)) {
                                                    return;
                                                }

                                                // Only true triggers a new submitOrder with the same
                                                // params and callback, which may end in another 403
                                                // and repeat this flow. false ends the flow with no
                                                // callback.
                                                if (isUnlock) {
                                                    // 那么就要重新发起请求
                                                    submitOrder(activity, params, callback);
                                                }
                                            }
                                        });
                                    }
                                })
                                .create()
                                .show();
                    }
                    return;
                }

                // Reached when the activity has finished or the lookup returned null. In both
                // cases the caller receives null.
                if (callback != null) {
                    callback.onCallBack(null);
                }

            }

        });

    }

    /**
     * 订单支付接口
     */
    public static void payOrder(final Activity activity, String orderId, String channelMark, final OnDataCallBack<String> callback) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.com_velviria_pay_order_paying));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The charge URL is the base URL, then the order id, then /charge. It is sent with method
        // code 0 and the channel_mark parameter.
        String url = PayConfig.getOrderBaseUrl() + "/" + orderId + "/charge";

        HttpRequest request = new HttpRequest.Builder(url)
                .setMethod(0)
                .setTimeout(7000, 0, 1.0f)
                .addParam("channel_mark", channelMark)
                .build();
        LogUtil.log("订单支付url：" + request.getUrl() + "  参数:" + request.getParams().toString());

        MMCHttpClient httpClient = MMCHttpClient.getInstance(activity);
        httpClient.request(request, new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                if (DensityUtils.isActivityFinished(activity)) {
                    return;
                }
                progressDialog.dismiss();
                String response = (String) result;

                LogUtil.log("请求支付，请求成功:" + response);
                if (callback != null) {
                    // Passes the raw reply string without parsing it. null on error is the only
                    // failure signal.
                    callback.onCallBack(response);
                }

            }

            @Override
            public void onError(HttpError error) {

                if (DensityUtils.isActivityFinished(activity)) {
                    return;
                }

                progressDialog.dismiss();
                LogUtil.log("请求支付，请求失败:" + error.getMessage());
                if (callback != null) {
                    callback.onCallBack(null);
                }

            }
        });
    }

    /**
     * 订单校验接口
     */
    public static void verifyOrder(final Context context, String orderId, final OnDataCallBack<OrderInfo> callback) {

        // Takes a plain Context. The dialog and the finished check use it directly.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.com_velviria_pay_order_paying));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Looks up a single order at the base URL followed by the order id, using method code 0.
        String url = PayConfig.getOrderBaseUrl() + "/" + orderId;

        HttpRequest request = new HttpRequest.Builder(url)
                .setMethod(0)
                .setTimeout(7000, 0, 1.0f)
                .build();
        LogUtil.log("订单校验url：" + request.getUrl());

        MMCHttpClient httpClient = MMCHttpClient.getInstance(context);
        httpClient.request(request, new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                if (DensityUtils.isActivityFinished(context)) {
                    return;
                }
                progressDialog.dismiss();
                String response = (String) result;
                // The reply goes through OrderInfo.toOrderInfo, the same parser submitOrder uses.
                // A parse failure becomes a null callback.
                OrderInfo info = OrderInfo.toOrderInfo(response);
                if (info == null) {
                    LogUtil.log("订单校验，请求成功，解析失败");
                    if (callback != null) {
                        callback.onCallBack(null);
                    }
                } else {
                    LogUtil.log("订单校验，请求成功:" + response);
                    if (callback != null) {
                        callback.onCallBack(info);
                    }
                }

            }

            @Override
            public void onError(HttpError error) {

                if (DensityUtils.isActivityFinished(context)) {
                    return;
                }

                progressDialog.dismiss();
                LogUtil.log("订单校验，请求失败:" + error.getMessage());
                if (callback != null) {
                    callback.onCallBack(null);
                }

            }
        });

    }

    /**
     * 查询未完成的订单
     */
    public static void queryUnfinishedOrder(final Activity activity, PayIntentParams params, final OnDataCallBack<OrderInfo> callback) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.com_velviria_pay_handing_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Sends only device, user, app and product prototype ids. Unlike submitOrder, order_id is
        // left out even when an online service id is present.
        Map<String, Object> paramsMap = new HashMap<>(25);

        paramsMap.put("device_sn", CommonUtils.getDeviceIdentifier(activity));
        paramsMap.put("user_id", params.userid);
        paramsMap.put("app_id", params.productid);

        if (TextUtils.isEmpty(params.onLineServerId)) {
            paramsMap.put("product_prototype_id", params.serverid);
        } else {
            // 判断是否有线上服务单号
            paramsMap.put("product_prototype_id", params.onLineServerId);
        }

        // Lookup path for a locked order. showLockedOrderDialog relies on its
        // getData().getIsLocked() and getId().
        String url = PayConfig.getOrderBaseUrl() + "/search_locked";
        HttpRequest request = new HttpRequest.Builder(url)
                .setMethod(0)
                .setTimeout(7000, 0, 1.0f)
                .addParams(paramsMap)
                .build();
        LogUtil.log("未完成订单请求信息url：" + request.getUrl() + "  参数:" + request.getParams().toString());

        MMCHttpClient httpClient = MMCHttpClient.getInstance(activity);
        httpClient.request(request, new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                if (DensityUtils.isActivityFinished(activity)) {
                    return;
                }
                progressDialog.dismiss();
                String response = (String) result;
                OrderInfo info = OrderInfo.toOrderInfo(response);
                if (info == null) {
                    LogUtil.log("请求未完成订单信息，请求成功，解析失败");
                    if (callback != null) {
                        callback.onCallBack(null);
                    }
                } else {
                    LogUtil.log("请求未完成订单信息，请求成功:" + response);
                    if (callback != null) {
                        callback.onCallBack(info);
                    }
                }
            }

            @Override
            public void onError(HttpError error) {

                if (DensityUtils.isActivityFinished(activity)) {
                    return;
                }

                progressDialog.dismiss();
                LogUtil.log("请求未完成订单信息，请求失败:" + error.getMessage());

                // The toast is shown before the null callback, so showLockedOrderDialog then calls
                // the caller's callback with null.
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onCallBack(null);
                }
            }
        });
    }

    /**
     * 解锁订单信息
     */
    public static void unlockOrder(final Context context, String orderId, final OnDataCallBack<Boolean> callback) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.com_velviria_pay_handing_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The unlock URL is the base URL, then the order id, then /unlock, with method code 1.
        String url = PayConfig.getOrderBaseUrl() + "/" + orderId + "/unlock";

        HttpRequest request = new HttpRequest.Builder(url)
                .setMethod(1)
                .setTimeout(7000, 0, 1.0f)
                .addParam("xx", "xx")
                .build();
        LogUtil.log("解锁订单url:" + request.getUrl());

        // The HTTP client gets the application context, while the dialog and the finished check
        // use the context passed in.
        MMCHttpClient httpClient = MMCHttpClient.getInstance(context.getApplicationContext());
        httpClient.request(request, new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                if (DensityUtils.isActivityFinished(context)) {
                    return;
                }
                // The stored last-order key is reset only after a successful unlock, and before
                // the dialog closes.
                PreferenceUtils.setLastOrderKey(context, "");
                progressDialog.dismiss();
                String response = (String) result;

                LogUtil.log("解锁订单成功：" + response);
                if (callback != null) {
                    // Any successful HTTP reply counts as unlocked. The reply body is only logged.
                    callback.onCallBack(true);
                }

            }

            @Override
            public void onError(HttpError error) {

                if (DensityUtils.isActivityFinished(context)) {
                    return;
                }

                progressDialog.dismiss();
                LogUtil.log("解锁订单失败：" + error.getMessage());
                if (callback != null) {
                    callback.onCallBack(false);
                }

            }
        });
    }

    /**
     * Encodes the plain content with ContentCodec and signs the encoded string with
     * PayConfig.signContent. It then builds a method-1 form of appkey, content and sign. The raw
     * content is written to the debug log before encoding.
     */
    public static HttpRequest buildPostRequest(String content, String url, int timeout, int retryTimes) {
        LogUtil.debug(LOG_TAG, "[Pay] [Req] 请求POST内容 : " + content);

        final String spkey = PayConfig.getAppKey();
        String encodeContent = ContentCodec.encode(content.getBytes());
        String signContent = PayConfig.signContent(encodeContent);

        LogUtil.debug(LOG_TAG, "[Pay] [Req] 请求URL : " + url);
        HttpRequest request = new HttpRequest.Builder(url)
                .setTimeout(timeout, retryTimes, 1f)
                .setMethod(1)
                .addParam("appkey", spkey)
                .addParam("content", encodeContent)
                .addParam("sign", signContent)
                .build();

        LogUtil.debug(LOG_TAG, "[Pay] [Req] 请求参数 appkey : " + spkey);
        LogUtil.debug(LOG_TAG, "[Pay] [Req] 请求参数 content : " + encodeContent);
        LogUtil.debug(LOG_TAG, "[Pay] [Req] 请求参数 sign : " + signContent);

        return request;
    }

    /**
     * Sends with a fixed 7000 ms timeout and 0 retries through the shared client on the
     * application context.
     */
    public void postSignedRequest(String content, String url, final OnDataCallBack<BaseData> callback) {

        HttpRequest request = buildPostRequest(content, url, 7000, 0);

        MMCHttpClient httpClient = MMCHttpClient.getInstance(appContext);
        httpClient.request(request, new HttpCallback() {

            // Set by onSuccess or onError and read in onFinish, so the callback gets exactly one
            // BaseData per request.
            private BaseData response;

            @Override
            public void onSuccess(Object result) {
                String jsonString = (String) result;
                response = parseResponse(jsonString);
            }

            @Override
            public void onError(HttpError error) {
                response = createEmptyResponse();
            }

            @Override
            public void onFinish() {
                // The callback is called without a null check, so both instance callers pass a
                // non-null one.
                callback.onCallBack(response);
            }
        });

    }

    /**
     * Turns a reply into a BaseData in one of three ways. An empty or null string gives status 0
     * with "Empty Error!". A JSON reply such as {"status":1,"content":"abc"} gives 1 and "abc".
     * Text that is not JSON, or JSON lacking status or content, throws JSONException and gives
     * status 0 with the raw text as content.
     */
    public static BaseData parseResponse(String jsonString) {
        try {
            if (TextUtils.isEmpty(jsonString)) {
                LogUtil.log(LOG_TAG, "服务器返回内容为空");
                BaseData data = new BaseData();
                data.setStatus(0);
                data.setContent("Empty Error!");
                return data;
            } else {
                JSONObject jb = new JSONObject(jsonString);
                LogUtil.debug(LOG_TAG, "服务器返回内容:" + jb.toString());

                BaseData data = new BaseData();
                data.setStatus(jb.getInt("status"));
                data.setContent(jb.getString("content"));
                return data;
            }
        } catch (JSONException e) {
            LogUtil.log(LOG_TAG, "服务器返回的内容不能转换成Json失败", e);
            BaseData data = new BaseData();
            data.setStatus(0);
            data.setContent(jsonString);
            return data;
        }
    }

    /**
     * Same result as the empty branch of parseResponse. Used when the HTTP request fails.
     */
    public static BaseData createEmptyResponse() {
        BaseData data = new BaseData();
        data.setStatus(0);
        data.setContent("Empty Error!");
        return data;
    }

    /**
     * Holds the status and content of a signed reply. Status 1 is success, and 0 is also set
     * locally for empty, failed or unparseable replies. createOrder passes content through for
     * status 2 as well.
     */
    public static class BaseData {

        private int status;
        private String content;

        public boolean isSuccess() {
            return status == 1;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String toString() {
            return "BaseData [status=" + status + ", content=" + content + "]";
        }

    }

    /**
     * 创建订单所需要的Content的Json对象
     */
    public static JSONObject buildOrderJson(String terminaltype,
                                            String productid,
                                            String serverid,
                                            String serviceContent,
                                            String channel,
                                            String pay_id,
                                            String username,
                                            String devicesn,
                                            String countrycode,
                                            String activityPromoCode,
                                            String onLineOrderId,
                                            int    orderPlatformId) {

        // 多传system，以英文"#"
        JSONObject jsObj = new JSONObject();
        // Every put is inside a single try, so an exception leaves the fields added so far. The
        // partial object is still returned after logging.
        try {
            jsObj.put("terminaltype", terminaltype);
            jsObj.put("productid", productid);
            jsObj.put("serverid", serverid);
            jsObj.put("channel", channel);
            jsObj.put("pay_id", pay_id);
            jsObj.put("username", username);
            jsObj.put("servicecontent", serviceContent);
            jsObj.put("devicesn", devicesn);
            jsObj.put("countrycode", countrycode);
            // Five build fields joined by "#": MANUFACTURER#MODEL#DEVICE#SDK_INT#RELEASE. An SDK
            // level of 33 with release 13 ends in "#33#13".
            jsObj.put("system", getDeviceFingerprint());
            // is_new is always sent as the string "1".
            jsObj.put("is_new", "1");
            // prizeid is sent only when the promo code is non-empty.
            if (!TextUtils.isEmpty(activityPromoCode)) {
                jsObj.put("prizeid", activityPromoCode);
            }

            // online_id and order_platform_id are sent together, and only when an online order id
            // is given. Otherwise orderPlatformId is ignored.
            if (!TextUtils.isEmpty(onLineOrderId)) {
                jsObj.put("online_id", onLineOrderId);
                jsObj.put("order_platform_id", orderPlatformId);
            }

        } catch (Exception e) {
            LogUtil.log(LOG_TAG, "getOrderContentJsonObject方法执行出错", e);
        }

        return jsObj;
    }

    /**
     * Called only by buildOrderJson to fill the system field.
     */
    private static String getDeviceFingerprint() {

        return Build.MANUFACTURER + "#" + Build.MODEL + "#" + Build.DEVICE
                + "#" + Build.VERSION.SDK_INT + "#" + Build.VERSION.RELEASE;

    }

    /**
     * uploadGooglePayData calls it once per upload, with true only when the reply status is 1.
     */
    public interface OnGmResultListener {
        /**
         * 返回上送数据结果
         *
         * @param isSuccess true-成功,false-失败
         */
        void sendResultSuccess(boolean isSuccess);
    }

    /**
     * Shared result callback. The static order methods report any failure as a null value, except
     * unlockOrder, which reports false.
     */
    public interface OnDataCallBack<T> {

        void onCallBack(T type);

    }

}
