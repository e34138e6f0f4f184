/*
 * Turns order JSON into a WeChat PayReq, sends it through the SDK and reports the outcome to an
 * OnPayLinstener. The constructor creates a registered IWXAPI and puts a WxPayCallbackAdapter into
 * the shared WxPayCallbackHolder, so results coming back from WeChat reach notifySuccess,
 * notifyFailure or notifyCancel. pay checks WeChat support, parses the JSON, builds the request
 * with buildPayReq (which can sign it locally through createSign) and sends it. Any problem before
 * sending is reported as a failure with a null reason. release clears the shared holder, so it
 * belongs after the last pay on this handler.
 */
package oms.mmc.pay.wxpay;

import android.app.Activity;
import android.widget.Toast;

import com.velviria.sdk_pay.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.LinkedHashMap;
import java.util.Map;

import oms.mmc.pay.OnPayLinstener;
import oms.mmc.util.LogUtil;

import org.json.JSONObject;

public class WxPayHandler {
    private IWXAPI wxApi;
    private Activity activity;
    private boolean signRequired;
    private OnPayLinstener payListener;
    /**
     * Replaced on every pay call; it is the id reported when a failure is found before the request
     * goes out.
     */
    private String orderId;

    public WxPayHandler(Activity activity, OnPayLinstener payListener) {
        this.activity = activity;
        this.payListener = payListener;
        wxApi = WxPayUtils.createApi(activity, WxPayConfig.getWxPayId(activity));
        // Replaces any earlier registration in the singleton holder, so only the handler created
        // most recently gets WeChat results.
        registerCallback(activity);
    }

    private void registerCallback(Activity activity) {
        WxPayCallbackHolder.getInstance().register(activity, new WxPayCallbackAdapter(this));
    }

    public boolean isWxSupported() {
        int api = wxApi.getWXAppSupportAPI();
        // Compares the supported API level of the installed WeChat against a fixed minimum; below
        // it, pay shows a toast and reports failure.
        return api >= 0x22000001;
    }

    public void release() {
        WxPayCallbackHolder.getInstance().clear();
    }

    /**
     * 调起微信支付
     *
     * @param contextInfo  订单信息(JSON)
     * @param signRequired
     * @param serverSigned 是否需要服务器端签名
     */
    public void pay(Activity activity, String orderId, String contextInfo, boolean signRequired, boolean serverSigned) {
        LogUtil.debug("WXPay", "[WXPay] WXPay orderid 订单ID : " + orderId);
        LogUtil.debug("WXPay", "[WXPay] WXPay orderinfo 订单信息 : " + contextInfo);
        this.signRequired = signRequired;
        this.orderId = orderId;
        if (!isWxSupported()) {
            Toast.makeText(activity, R.string.com_velviria_pay_order_wx_support_not, Toast.LENGTH_SHORT).show();
            notifyFailure(this.orderId, null);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(contextInfo);
            PayReq req = null;
            // A server-signed payload is used as given. Otherwise the JSON must carry retcode 0,
            // and a missing retcode throws JSONException, which the catch reports as failure.
            if (serverSigned) {
                req = buildPayReq(activity, jsonObject, signRequired, serverSigned);
            } else if (jsonObject.getInt("retcode") == 0) {
                req = buildPayReq(activity, jsonObject, signRequired, serverSigned);
            }
            // A null request means retcode was non-zero or buildPayReq hit a missing field; either
            // way a failure is reported.
            if (req != null) {
                wxApi.sendReq(req);
            } else {
                notifyFailure(this.orderId, null);
            }
        } catch (Exception e) {
            notifyFailure(this.orderId, null);
            LogUtil.error("WXPay", "[WXPay] json convert error", e);
        }
    }

    /**
     * 生成支付请求数据
     *
     * @param activity    页面活动
     * @param jsonObject  订单信息
     * @param signRequired 是否需要验签
     * @param serverSigned 是否使用服务器签名
     * @return 支付请求
     */
    private PayReq buildPayReq(Activity activity, JSONObject jsonObject,
                               boolean signRequired,
                               boolean serverSigned) {
        try {
            PayReq req = new PayReq();
            req.appId = WxPayConfig.getWxPayId(activity);
            req.partnerId = WxPayConfig.getPartnerId(activity);
            req.prepayId = jsonObject.getString("prepayid");
            req.nonceStr = jsonObject.getString("noncestr");
            req.timeStamp = jsonObject.getString("timestamp");
            req.packageValue = jsonObject.getString("package");

            // The keys go in ascending ASCII order (appid, noncestr, package, partnerid, prepayid,
            // timestamp), and LinkedHashMap keeps that order for createSign. Without local
            // signing, the sign is copied from the JSON.
            if (signRequired) {
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("appid", req.appId);
                params.put("noncestr", req.nonceStr);
                params.put("package", req.packageValue);
                params.put("partnerid", req.partnerId);
                params.put("prepayid", req.prepayId);
                params.put("timestamp", req.timeStamp);

                if (serverSigned) {
                    req.sign = jsonObject.getString("sign");
                } else {
                    req.sign = createSign(params);
                }
            } else {
                req.sign = jsonObject.getString("sign");
            }
            return req;
        } catch (Exception e) {
            // Any missing JSON field ends here, and the caller treats the null as failure.
            return null;
        }
    }

    /**
     * Joins the entries in insertion order as key=value& and appends key=<API key>. For example,
     * {appid=a, noncestr=n} gives "appid=a&noncestr=n&key=K". It then hashes the platform-default
     * bytes with Md5Util.hexDigest and upper-cases the result.
     */
    private String createSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append(key).append('=').append(params.get(key)).append('&');
        }
        sb.append("key=").append(WxPayConfig.getApiKey(activity));
        String sign = Md5Util.hexDigest(sb.toString().getBytes()).toUpperCase();
        return sign;
    }

    /**
     * Each notify method does nothing when the handler was built with a null listener.
     */
    public void notifySuccess(String s) {
        if (payListener != null) {
            payListener.onPaySuccessed(s);
        }
    }

    public void notifyFailure(String s, String reason) {
        if (payListener != null) {
            payListener.onPayFailture(s, reason);
        }
    }

    public void notifyCancel(String s) {
        if (payListener != null) {
            payListener.onPayCancel(s);
        }
    }

    /**
     * Forwards WeChat result callbacks to the handler's notify methods; onInitFinished is ignored.
     */
    public static class WxPayCallbackAdapter implements OnWXPayEntryaCallBack {

        private WxPayHandler handler;

        public WxPayCallbackAdapter(WxPayHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onInitFinished() {
        }

        @Override
        public void onPayCancel(String s) {
            handler.notifyCancel(s);
        }

        @Override
        public void onPaySuccessed(String s) {
            handler.notifySuccess(s);
        }

        @Override
        public void onPayFailture(String s, String reason) {
            handler.notifyFailure(s, reason);
        }
    }
}
