// Stand-in for Alipay's PayTask (the served com.alipay.sdk:alipaysdk-android pays through the Alipay
// app or Alipay's servers, which can't be had here; this class takes the served one's place, the
// rest of that SDK stays): every payment is answered unpaid, as Alipay answers an order it could
// not pay (resultStatus 4000, 订单支付失败).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Alipay's result status of a payment that did not go through. */
    public static final String RESULT_UNPAID = "4000";

    public PayTask(Activity activity) {
    }

    /** The result Alipay gives for the order string: resultStatus, memo and result. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_UNPAID);
        result.put("memo", "订单支付失败");
        result.put("result", "");
        return result;
    }

    /** The same result in Alipay's older text form. */
    public synchronized String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + RESULT_UNPAID + "};memo={订单支付失败};result={}";
    }

    public String getVersion() {
        return "15.8.12";
    }
}
