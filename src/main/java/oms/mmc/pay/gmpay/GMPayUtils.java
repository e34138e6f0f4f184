package oms.mmc.pay.gmpay;

import android.app.Activity;

import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderAsync;
import oms.mmc.tools.UmengAgent;
import oms.mmc.util.CommonUtils;

/**
 * Google Play 下单内容（pay_id 为 "4"）。
 */
public class GMPayUtils {

    public static String buildOrderContent(Activity activity, String username, String productId, String serverId,
                                           MMCPayController.ServiceContent serviceContent, String prizeId,
                                           String onLineOrderId, int orderPlatformId) {
        return OrderAsync.buildOrderJson("1", productId, serverId, serviceContent.getContentString(),
                UmengAgent.getChannel(activity), "4", username, CommonUtils.getDeviceIdentifier(activity),
                activity.getResources().getConfiguration().locale.getCountry(),
                prizeId, onLineOrderId, orderPlatformId).toString();
    }
}
