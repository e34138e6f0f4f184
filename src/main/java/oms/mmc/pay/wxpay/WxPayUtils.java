/*
 * Helpers around WeChat Pay. createApi builds the SDK object, buildOrderContent builds the JSON
 * sent to the server to request a WeChat order, and handleNotify processes the server's reply.
 * handleNotify checks the reply's signature with PayConfig.verify, decodes the content, dispatches
 * the order callbacks and then calls WxPayHandler.pay with the embedded WeChat payload, not
 * server-signed. payDirect instead passes a payload the server has already signed straight to pay.
 */
package oms.mmc.pay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.velviria.sdk_pay.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;

import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderAsync;
import oms.mmc.pay.OrderCallbackDispatcher;
import oms.mmc.pay.PayConfig;
import oms.mmc.signature.Decoder;
import oms.mmc.tools.UmengAgent;
import oms.mmc.util.CommonUtils;
import oms.mmc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayUtils {

    public static final String TAG = "d";

    /**
     * 正式IWXAPI对象
     *
     * @param context
     * @param wxId    微信API 的ID
     * @return
     */
    public static IWXAPI createApi(Context context, String wxId) {
        // Release defaults: SDK debug mode off, and the app is registered with WeChat as soon as
        // it is created.
        return createApi(context, wxId, false, true);
    }

    /**
     * 获取IWXAPI对象
     *
     * @param context
     * @param wxId      微信API的ID
     * @param debug     是否为调试模式
     * @param regToWxId 是否需要把APP注册到微信
     * @return 微信支付API
     */
    public static IWXAPI createApi(Context context, String wxId, boolean debug, boolean regToWxId) {
        LogUtil.debug(TAG, "[WXPay] 微信支付App ID:" + wxId);

        IWXAPI WxApi = WXAPIFactory.createWXAPI(context, wxId, debug);
        if (regToWxId) {
            // The registration result is only logged; a false result does not stop the API object
            // from being returned.
            boolean rel = WxApi.registerApp(wxId);
            LogUtil.debug(TAG, "[WXPay] 把应用注册到微信结果:" + rel);
        }
        return WxApi;
    }

    public static void payDirect(Activity activity, WxPayHandler helper, String orderId, String wxOrderInfo, boolean isNeedVerfiy) {
        // Passing serverSigned true skips the retcode check, and the sign is taken from the
        // payload.
        helper.pay(activity, orderId, wxOrderInfo, isNeedVerfiy, true);
    }

    /**
     * @param result           服务器返回的订单结果
     * @param setOrderCallBack
     */
    public static void handleNotify(Activity activity, WxPayHandler helper, String result, int productId,
                                    boolean isNeedVerfiy,
                                    List<MMCPayController.OnOrderCallBack> setOrderCallBack) throws IOException, JSONException {
        JSONObject resultObj = new JSONObject(result);
        String content = resultObj.getString("content");
        String sign = resultObj.getString("sign");

        // A failed signature check, like an empty order id below, returns without any callback, so
        // no listener hears about it.
        if (!PayConfig.verify(content, sign)) {
            LogUtil.error(TAG, "[WXPay] verify error!" + result);
            return;
        }

        // The decoded bytes are read as UTF-8 JSON. A missing orderid or wxcontent throws
        // JSONException out to the caller.
        byte[] bModel = Decoder.decode(content);
        String de = new String(bModel, "UTF-8");

        LogUtil.debug(TAG, "[WXPay][Normal] 订单内容 ===> " + de);
        JSONObject o = new JSONObject(de);
        String orderIdService = o.getString("orderid");
        String payload = o.getString("wxcontent");
        if (TextUtils.isEmpty(orderIdService)) {
            return;
        }

        // Order callbacks get the server order id before pay runs, so they are told about the
        // order even if the WeChat step then fails.
        Toast.makeText(activity, R.string.com_velviria_pay_order_get_successed, Toast.LENGTH_SHORT).show();
        OrderCallbackDispatcher.dispatch(setOrderCallBack, orderIdService, productId);

        /** 根据返回的结果，使用sdk去跳转微信完成支付 */
        helper.pay(activity, orderIdService, payload, isNeedVerfiy, false);
    }

    /**
     * 生成一个json数据给服务器获取微信订单
     *
     * @return String 字符串
     */
    public static String buildOrderContent(
            Activity activity, String mmcOrderId,
            String productId, String productName,
            MMCPayController.ServiceContent serviceContent,
            String wxProductName,
            String wxProductDesc,
            boolean call,
            String payCallNumber,
            String payCallTip,
            int payDisplayType) {

        String strServiceContent = serviceContent.getContentString();
        String deviceId = CommonUtils.getDeviceIdentifier(activity);

        // The call flag chooses between two fixed codes passed to buildOrderJson, and the region
        // is always "CN".
        JSONObject o = OrderAsync.buildOrderJson(
                "1", productId, productName,
                strServiceContent,
                UmengAgent.getChannel(activity),
                call ? "8" : "6",
                mmcOrderId,
                deviceId,
                "CN",
                payCallNumber, payCallTip, payDisplayType);
        // If adding the WeChat name or description fails, that is only logged, and the JSON is
        // returned without those keys.
        try {
            o.put("wx_productname", wxProductName);
            o.put("wx_productcontent", wxProductDesc);

        } catch (JSONException e) {
            LogUtil.error(TAG, "[WXPay] getWXOrderContent方法执行出错", e);
        }
        return o.toString();
    }
}
