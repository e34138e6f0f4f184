package oms.mmc.pay.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velviria.sdk_pay.R;

import oms.mmc.pay.OnPayLinstener;
import oms.mmc.util.LogUtil;

/**
 * Stand-in for the UnionPay payment step: the UnionPay control app is not here, so a payment is
 * answered unpaid (failure "fail"). A result the UnionPay app would send back (extra
 * "pay_result": success / fail / cancel) is still read in onActivityResult.
 */
public class UnionPayHandler {

    public static final int REQUEST_CODE = 10;
    public static final String RESULT_UNPAID = "fail";

    private final Activity activity;
    private final OnPayLinstener payListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String orderId;

    public UnionPayHandler(Activity activity, OnPayLinstener payListener) {
        this.activity = activity;
        this.payListener = payListener;
    }

    /**
     * @param tn   the transaction number from the pay server
     * @param mode "00" production, "01" test
     */
    public void pay(String tn, String mode, final String orderId) {
        this.orderId = orderId;
        LogUtil.debug("UnionPay", "[UnionPay] tn : " + tn + " mode : " + mode + " orderid : " + orderId);
        Toast.makeText(activity, R.string.com_velviria_pay_union_unavailable, Toast.LENGTH_SHORT).show();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (payListener != null) {
                    payListener.onPayFailture(orderId, RESULT_UNPAID);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || data == null || payListener == null) {
            return;
        }
        String result = data.getStringExtra("pay_result");
        if ("success".equalsIgnoreCase(result)) {
            payListener.onPaySuccessed(orderId);
        } else if ("cancel".equalsIgnoreCase(result)) {
            payListener.onPayCancel(orderId);
        } else {
            payListener.onPayFailture(orderId, result);
        }
    }
}
