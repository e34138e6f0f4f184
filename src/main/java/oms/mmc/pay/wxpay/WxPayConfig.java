/*
 * Reads the WeChat Pay app ID, merchant partner ID and API key from the app's configuration
 * through DensityUtils.getConfigValue under fixed key names. WxPayHandler uses them to fill in
 * payment requests and to sign them locally.
 */
package oms.mmc.pay.wxpay;

import android.content.Context;

import oms.mmc.util.DensityUtils;

public class WxPayConfig {

    /**
     * 微信支付ID
     *
     * @param context
     * @return
     */
    public static String getWxPayId(Context context) {
        return DensityUtils.getConfigValue(context, "WX_PAY_ID");
    }

    /**
     * 微信支付商户ID
     *
     * @param context
     * @return
     */
    public static String getPartnerId(Context context) {
        return DensityUtils.getConfigValue(context, "WX_PARTNER_ID");
    }

    /**
     * 微信支付 API KEY
     *
     * @param context
     * @return
     */
    public static String getApiKey(Context context) {
        return DensityUtils.getConfigValue(context, "WX_API_KEY");
    }
}
