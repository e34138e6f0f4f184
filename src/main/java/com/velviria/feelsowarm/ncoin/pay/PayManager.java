/*
 * Starts WeChat Pay or Alipay from an order JSON whose "parameters" field holds a second JSON
 * string, and reports the outcome to a PayCallback as success, cancel or failure. For WeChat, the
 * nested JSON becomes a PayReq, a listener is registered with WXPayCallBackInstance, and the
 * request goes out through an IWXAPI registered under the app id from getWxPayId. For Alipay, the
 * order string runs through PayTask.payV2 on a pool thread. The result map then comes back to the
 * handler, which turns the status into a callback. Only the Alipay path keeps its callback in a
 * field, so a second payAlipay call on one instance replaces the callback that the first result
 * will reach.
 */
package com.velviria.feelsowarm.ncoin.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.talvavan.pay.AliPayResult;
import com.talvavan.pay.wx.OnWXPayEntryaCallBack;
import com.talvavan.pay.wx.WXPayCallBackInstance;
import com.velviria.feelsowarm.service.pay.PayCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.concurrent.Executor;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝/微信支付调用,回调等逻辑处理
 */
public class PayManager {

    /**
     * Set only by payAlipay and read only by the handler; payWechat passes its callback straight
     * to its listener instead.
     */
    private PayCallback callback;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, which the Alipay runnable sends, is handled; any other message does
            // nothing.
            switch (msg.what) {
                case 1: {
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 leads to onPaySuccess and 6001 to onPayCancel; any other status,
                    // including a missing one, goes to onPayFailture.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (callback != null) {
                            callback.onPaySuccess();
                        }
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            if (callback != null) {
                                callback.onPayCancel();
                            }
                        } else {
                            if (callback != null) {
                                callback.onPayFailture();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 获取微信支付的AppId
     *
     * @param context context
     * @return 获取微信支付的AppId
     */
    public static String getWxPayId(Context context) {
        // Reads the string stored under the WX_PAY_ID key; payWechat uses it both to create the
        // IWXAPI and to register the app with WeChat.
        return DensityUtils.getString(context, "WX_PAY_ID");
    }

    /**
     * 构建PayReq
     *
     * @param context       context
     * @return 返回PayReq
     */
    private PayReq buildPayReq(Context context, JSONObject jobj) {
        // Each key is read with getString, so a single missing key throws, and the catch returns
        // null rather than a partly filled request.
        try {
            PayReq req = new PayReq();
            req.appId = jobj.getString("appid");
            req.partnerId = jobj.getString("partnerid");
            req.prepayId = jobj.getString("prepayid");
            req.nonceStr = jobj.getString("noncestr");
            req.timeStamp = jobj.getString("timestamp");
            req.packageValue = jobj.getString("package");
            req.sign = jobj.getString("sign");
            return req;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 此接口可以获取IWXAPI
     *
     * @param context            context
     * @param WXPayID            WXPayID
     * @param isDebug            是否开启Debug
     * @param isRegisterAppToWxe 是否向微信注册
     * @return 返回一个IWXAPI
     */
    public static IWXAPI createWxApi(Context context, String WXPayID, boolean isDebug, boolean isRegisterAppToWxe) {
        // When isRegisterAppToWxe is true, the id is registered with WeChat before the api is
        // returned; payWechat passes false for debug and true for registration.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXPayID, isDebug);
        if (isRegisterAppToWxe){
            api.registerApp(WXPayID);
        }
        return api;
    }

    /**
     * 微信支付
     *
     * @param activity context
     * @param object jsonObject
     * @param callback 支付回调
     */
    public void payWechat(final Activity activity, JSONObject object, final PayCallback callback) {
        try {
            // A null or empty order reports failure at once, without creating an api or
            // registering a listener.
            if (object == null || object.length() == 0) {
                if (callback != null) {
                    callback.onPayFailture();
                }
                return;
            }
            // The "parameters" value is itself JSON text such as {"appid":…,"prepayid":…}, so it
            // is parsed a second time. If that text does not parse, the outer catch reports
            // failure.
            JSONObject jobj = new JSONObject(object.optString("parameters"));
            final PayReq payreq = buildPayReq(activity, jobj);
            IWXAPI api = createWxApi(activity, getWxPayId(activity), false, true);
            // The listener is registered before sendReq so that the result coming back through
            // WXPayCallBackInstance has somewhere to go. It only forwards success, cancel and
            // failure to the PayCallback.
            WXPayCallBackInstance.getInstance().register(activity, new OnWXPayEntryaCallBack() {

                @Override
                public void onPayFailture(String msg, String extra) {
                    if (callback != null) {
                        callback.onPayFailture();
                    }
                }

                @Override
                public void onPayCancel(String extra) {
                    if (callback != null) {
                        callback.onPayCancel();
                    }
                }

                @Override
                public void onPaySuccessed(String extra) {
                    if (callback != null) {
                        callback.onPaySuccess();
                    }
                }

                @Override
                public void onInitFinished() {

                }
            });
            api.sendReq(payreq);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPayFailture();
            }
        }
    }

    /**
     * 支付宝支付
     *
     * @param activity context
     * @param object jsonObject
     * @param callback 支付回调
     */
    public void payAlipay(final Activity activity, JSONObject object, final PayCallback callback) {
        // Stored before the input checks, so even an early failure leaves this callback in place
        // for the handler.
        this.callback = callback;
        if (object == null || object.length() == 0) {
            if (callback != null) {
                callback.onPayFailture();
            }
            return;
        }
        String orderInfo = "";
        try {
            // getString throws JSONException for a missing "parameters" or "string" key, which
            // lands in the catch below and reports failure.
            JSONObject jobj = new JSONObject(object.getString("parameters"));
            orderInfo = jobj.getString("string");
            final String finalOrderInfo = orderInfo;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    // payV2 blocks until the Alipay flow ends, so it runs on a pool thread; true
                    // asks the SDK to show its loading indicator.
                    Map<String, String> result = alipay.payV2(finalOrderInfo, true);
                    LogUtil.log((Object) "msp result", result.toString());
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    // Posting through the handler moves the callback off the pool thread and onto
                    // the handler's Looper thread.
                    handler.sendMessage(msg);
                }
            };
            // 必须异步调用
            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            executor.execute(payRunnable);
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPayFailture();
            }
        }
    }

}
