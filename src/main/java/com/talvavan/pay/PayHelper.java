/*
 * Takes the charge string the server returns and starts payment through the WeChat SDK, the Alipay
 * SDK or an external browser page, reporting outcomes through InnerPayCallback. Each pay method
 * reports onPayFailture for an empty or unparsable string. WeChat outcomes arrive through the
 * shared WXPayCallBackInstance, Alipay outcomes through a Handler fed by a background thread, and
 * the browser path reports nothing once the page opens, leaving the caller to check later. Static
 * helpers cover context checks, WeChat install detection and API creation.
 */
package com.talvavan.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.talvavan.pay.wx.OnWXPayEntryaCallBack;
import com.talvavan.pay.wx.WXPayCallBackInstance;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velviria.feelsowarm.ncoin.callback.InnerPayCallback;

import java.util.Map;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

    /**
     * Static, so it is shared by every instance; PayFragment shows its feedback button only when
     * this is non-null.
     */
    private static IPayEventHandle eventHandle;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj is the result map payWithAlipay posts with what 1, the only code
                    // this handler acts on.
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    AliPayResult result = new AliPayResult(map);
                    String resultStatus = result.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (callback != null) {
                            callback.onPaySuccess();
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 6001 按用户取消支付处理
                        if (callback != null) {
                            callback.onPayCancel();
                        }
                    } else {
                        // 其他值判断为支付失败
                        if (callback != null) {
                            callback.onPayFailture();
                        }
                    }
                    break;
                }
            }
        }

        ;
    };
    /**
     * Set only by payWithAlipay and read by the handler; the WeChat and H5 paths use their
     * callback parameter instead.
     */
    private InnerPayCallback callback;

    /**
     * Null, a finishing activity or a destroyed activity count as invalid; any other non-null
     * context is valid.
     */
    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return true;
            }

            // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static IPayEventHandle getEventHandle() {
        return eventHandle;
    }

    public static String getWxPayId(Context context) {
        return DensityUtils.getMetaData(context, "WX_PAY_ID");
    }

    /**
     * Detects the WeChat app by whether its package info can be found.
     */
    public static boolean isWechatInstalled(Context context) {
        return PackageUtils.getPackageInfo(context, "com.tencent.mm") != null;
    }

    /**
     * Copies seven string fields from the parameters object; a missing key throws inside the try
     * and null is returned.
     */
    private PayReq buildWxRequest(Context context, JSONObject jsonObject) {
        try {
            PayReq request = new PayReq();
            request.appId = jsonObject.getString("appid");
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepayid");
            request.nonceStr = jsonObject.getString("noncestr");
            request.timeStamp = jsonObject.getString("timestamp");
            request.packageValue = jsonObject.getString("package");
            request.sign = jsonObject.getString("sign");
            return request;
        } catch (Exception e) {

        }

        return null;
    }

    public static IWXAPI createWxApi(Context context, String APP_ID, boolean sign, boolean register) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, sign);
        // Registration is optional so the same helper can create an API without registering the
        // app id.
        if (register) {
            api.registerApp(APP_ID);
        }
        return api;
    }

    public void cancelWxCallback() {
        WXPayCallBackInstance.getInstance().reset();
    }

    /**
     * The reply must be JSON whose "parameters" text is itself parsed as a JSON object holding the
     * WeChat request fields.
     */
    public void payWithWx(final Activity activity, String source, final InnerPayCallback callback) {
        try {
            if (TextUtils.isEmpty(source)) {
                if (callback != null) {
                    callback.onPayFailture();
                }
                return;
            }
            JSONObject object = new JSONObject(source);
            String parameters = object.getString("parameters");
            PayReq request = buildWxRequest(activity, new JSONObject(parameters));
            IWXAPI api = createWxApi(activity, getWxPayId(activity), false, true);
            // The listener is registered before sendReq so the outcome can be routed back; each
            // WeChat outcome maps to the matching InnerPayCallback method, and onInitFinished does
            // nothing.
            WXPayCallBackInstance.getInstance().register(activity, new OnWXPayEntryaCallBack() {
                @Override
                public void onInitFinished() {
                }

                @Override
                public void onPaySuccessed(String number) {
                    if (callback != null) {
                        callback.onPaySuccess();
                    }
                }

                @Override
                public void onPayFailture(String number, String msg) {
                    if (callback != null) {
                        callback.onPayFailture();
                    }
                }

                @Override
                public void onPayCancel(String number) {
                    if (callback != null) {
                        callback.onPayCancel();
                    }
                }
            });
            api.sendReq(request);
        } catch (Exception e) {
            // Any exception on this path, including bad JSON, is reported as a failure.
            e.printStackTrace();
            if (callback != null) {
                callback.onPayFailture();
            }
        }

    }

    public void payWithAlipay(final Activity activity, String source, InnerPayCallback callback) {
        // Stored before the empty check so the handler can reach it once the pay thread posts a
        // result.
        this.callback = callback;
        if (TextUtils.isEmpty(source)) {
            if (callback != null) {
                callback.onPayFailture();
            }
            return;
        }

        try {
            JSONObject object = new JSONObject(source);
            String parameters = object.getString("parameters");
            JSONObject jsonObject = new JSONObject(parameters);
            // The "string" entry of the nested parameters object is the order string handed to
            // payV2.
            String payString = jsonObject.getString("string");
            final String finalPayString = payString;
            // payV2 blocks until the user finishes, so it runs on a new thread and its result map
            // is passed back through the handler as a message with what 1.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(finalPayString, true);
                    LogUtil.debug((Object) "msp result", result.toString());
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPayFailture();
            }
        }
    }

    /**
     * The reply must hold a "charge_url", which is opened with a VIEW intent; nothing is reported
     * on success, so PayFragment sets needCheckOnResume before calling this.
     */
    public void payWithH5(Activity activity, String source, InnerPayCallback callback) {
        try {
            if (TextUtils.isEmpty(source)) {
                if (callback != null) {
                    callback.onPayFailture();
                }
                return;
            }
            JSONObject object = new JSONObject(source);
            String chargeUrl = object.getString("charge_url");
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri content_url = Uri.parse(chargeUrl);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPayFailture();
            }
        }

    }
}
