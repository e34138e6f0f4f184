package oms.mmc.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velviria.sdk_pay.R;

import oms.mmc.pay.OnPayLinstener;
import oms.mmc.util.LogUtil;

/**
 * Stand-in for the Alipay payment step: there is no Alipay app or server to pay with here, so
 * every payment is answered unpaid (a failure with Alipay's result status "4000", 订单支付失败).
 * The order itself is created on the pay server as usual before this step.
 */
public class AliPayHandler {

    /** Alipay's result status for a payment that did not go through. */
    public static final String RESULT_UNPAID = "4000";

    private final Activity activity;
    private final OnPayLinstener payListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AliPayHandler(Activity activity, OnPayLinstener payListener) {
        this.activity = activity;
        this.payListener = payListener;
    }

    /**
     * @param orderId   the pay server's order id
     * @param orderInfo the signed order string that would be handed to Alipay
     */
    public void pay(final String orderId, String orderInfo) {
        LogUtil.debug("AliPay", "[AliPay] orderid : " + orderId + " orderinfo : " + orderInfo);
        Toast.makeText(activity, R.string.com_velviria_pay_ali_unavailable, Toast.LENGTH_SHORT).show();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (payListener != null) {
                    payListener.onPayFailture(orderId, RESULT_UNPAID);
                }
            }
        });
    }
}
