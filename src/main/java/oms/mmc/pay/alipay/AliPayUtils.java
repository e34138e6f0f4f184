package oms.mmc.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.velviria.sdk_pay.R;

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

/**
 * 支付宝下单内容与下单结果处理（与微信支付同一协议，pay_id 为 "1"）。
 */
public class AliPayUtils {

    public static final String TAG = "AliPay";

    public static void payDirect(Activity activity, AliPayHandler handler, String orderId, String orderInfo) {
        handler.pay(orderId, orderInfo);
    }

    /**
     * @param result the create-order reply content {"content":Base64(JSON),"sign":..}; the JSON
     *               carries "orderid" and the Alipay order string "alicontent"
     */
    public static void handleNotify(Activity activity, AliPayHandler handler, String result, int backResult,
                                    List<MMCPayController.OnOrderCallBack> callbacks) throws IOException, JSONException {
        JSONObject resultObj = new JSONObject(result);
        String content = resultObj.getString("content");
        String sign = resultObj.getString("sign");
        if (!PayConfig.verify(content, sign)) {
            LogUtil.error(TAG, "[AliPay] verify error!" + result);
            return;
        }
        JSONObject o = new JSONObject(new String(Decoder.decode(content), "UTF-8"));
        String orderId = o.getString("orderid");
        String payload = o.optString("alicontent");
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        Toast.makeText(activity, R.string.com_velviria_pay_order_get_successed, Toast.LENGTH_SHORT).show();
        OrderCallbackDispatcher.dispatch(callbacks, orderId, backResult);
        handler.pay(orderId, payload);
    }

    public static String buildOrderContent(Activity activity, String username, String productId, String serverId,
                                           MMCPayController.ServiceContent serviceContent, String productName,
                                           String productContent, String prizeId, String onLineOrderId,
                                           int orderPlatformId) {
        JSONObject o = OrderAsync.buildOrderJson("1", productId, serverId, serviceContent.getContentString(),
                UmengAgent.getChannel(activity), "1", username, CommonUtils.getDeviceIdentifier(activity), "CN",
                prizeId, onLineOrderId, orderPlatformId);
        try {
            o.put("ali_productname", productName);
            o.put("ali_productcontent", productContent);
        } catch (JSONException e) {
            LogUtil.error(TAG, "[AliPay] buildOrderContent方法执行出错", e);
        }
        return o.toString();
    }
}
