/*
 * Declares a callback that hands back a list of payment parameter objects.
 */
package oms.mmc.pay;

import java.util.List;

/**
 * 微信订单查询
 */
public class WechatOrderCheck {

    private static final String logTag = "WechatOrderCheck";

    public interface WxOrderStatusCallBack {
        void onResult(List<PayIntentParams> list);
    }
}
