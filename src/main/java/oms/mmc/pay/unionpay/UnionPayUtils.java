package oms.mmc.pay.unionpay;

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
 * 银联下单内容与下单结果处理（pay_id 为 "2"）。
 */
public class UnionPayUtils {

    public static final String TAG = "UnionPay";

    public static void payDirect(Activity activity, UnionPayHandler handler, String tn, String mode, String orderId) {
        handler.pay(tn, mode, orderId);
    }

    /**
     * @param result the create-order reply content {"content":Base64(JSON),"sign":..}; the JSON
     *               carries "orderid", the transaction number "tn" and "mode"
     */
    public static void handleNotify(Activity activity, UnionPayHandler handler, String result, int backResult,
                                    List<MMCPayController.OnOrderCallBack> callbacks) throws IOException, JSONException {
        JSONObject resultObj = new JSONObject(result);
        String content = resultObj.getString("content");
        String sign = resultObj.getString("sign");
        if (!PayConfig.verify(content, sign)) {
            LogUtil.error(TAG, "[UnionPay] verify error!" + result);
            return;
        }
        JSONObject o = new JSONObject(new String(Decoder.decode(content), "UTF-8"));
        String orderId = o.getString("orderid");
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        Toast.makeText(activity, R.string.com_velviria_pay_order_get_successed, Toast.LENGTH_SHORT).show();
        OrderCallbackDispatcher.dispatch(callbacks, orderId, backResult);
        handler.pay(o.optString("tn"), o.optString("mode", "00"), orderId);
    }

    public static String buildOrderContent(Activity activity, String username, String productId, String serverId,
                                           MMCPayController.ServiceContent serviceContent, String prizeId,
                                           String onLineOrderId, int orderPlatformId) {
        return OrderAsync.buildOrderJson("1", productId, serverId, serviceContent.getContentString(),
                UmengAgent.getChannel(activity), "2", username, CommonUtils.getDeviceIdentifier(activity), "CN",
                prizeId, onLineOrderId, orderPlatformId).toString();
    }
}
