package oms.mmc.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.velviria.sdk_pay.R;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.signature.Decoder;
import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

import org.json.JSONObject;

/**
 * 订单生成后的分发：通知订单回调、取出服务端订单号、处理免单与下单失败的重试。
 */
public class OrderCallbackDispatcher {

    private static final String TAG = "OrderCallbackDispatcher";

    /**
     * Calls every order callback with the order id and the server's result code, in the order
     * they were added. A copy of the list is walked, so a callback may add another one.
     */
    public static void dispatch(List<MMCPayController.OnOrderCallBack> callbacks, String orderId, int result) {
        if (callbacks == null) {
            return;
        }
        for (MMCPayController.OnOrderCallBack callback : new ArrayList<>(callbacks)) {
            if (callback != null) {
                callback.callback(orderId, result);
            }
        }
    }

    public static void notifyOrderCallbacks(List<MMCPayController.OnOrderCallBack> callbacks, String orderId, int result) {
        dispatch(callbacks, orderId, result);
    }

    /**
     * The create-order reply content is {"content":Base64(JSON),"sign":..}; the JSON carries the
     * server's "orderid". Null when the reply is not in that form or its sign does not verify.
     */
    public static String getOrderIdFromResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject resultObj = new JSONObject(result);
            String content = resultObj.getString("content");
            String sign = resultObj.getString("sign");
            if (!PayConfig.verify(content, sign)) {
                LogUtil.error(TAG, "[PAY] verify error!" + result);
                return null;
            }
            JSONObject order = new JSONObject(new String(Decoder.decode(content), "UTF-8"));
            String orderId = order.optString("orderid");
            return TextUtils.isEmpty(orderId) ? null : orderId;
        } catch (Exception e) {
            LogUtil.error(TAG, "[PAY] getOrderIdFromResult 解析失败", e);
            return null;
        }
    }

    /**
     * A free order (result 2) needs no payment: the order callbacks learn the order id and the
     * payment is reported successful at once.
     */
    public static void handleFreeOrder(String result, int backResult, String productId, String serverId,
                                       MMCPayController.ServiceContent serviceContent,
                                       List<MMCPayController.OnOrderCallBack> callbacks,
                                       MMCPayController controller) {
        String orderId = getOrderIdFromResult(result);
        if (TextUtils.isEmpty(orderId)) {
            orderId = result;
        }
        dispatch(callbacks, orderId, backResult);
        controller.notifyPaySuccess(orderId, productId, serverId, serviceContent);
    }

    /**
     * Creating the order failed: asks the user whether to try again with the same order content.
     * Retrying sends the same request with the same callback; giving up reports a failed payment.
     */
    public static void retryCreateOrder(final Activity activity, final String orderContent,
                                        final MMCPayController.OnOrderCallBack callback,
                                        final OrderAsync orderAsync, final MMCPayController controller) {
        if (DensityUtils.isActivityFinished(activity)) {
            controller.notifyPayFailure(null, null, null, null, null);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.com_velviria_pay_tips)
                .setMessage(R.string.com_velviria_pay_order_retry)
                .setCancelable(false)
                .setPositiveButton(R.string.com_velviria_pay_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        orderAsync.createOrder(activity, orderContent, callback);
                    }
                })
                .setNegativeButton(R.string.com_velviria_pay_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        controller.notifyPayFailure(null, null, null, null, null);
                    }
                })
                .show();
    }
}
