package oms.mmc.pay.gmpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import oms.mmc.pay.OnMMCPayListener;
import oms.mmc.util.LogUtil;

/**
 * Stand-in for Google Play in-app billing: there is no Play Store to buy from here. Setup
 * finishes at once (so a waiting payment is not left hanging), and every purchase is answered
 * unpaid (failure with the Play Billing response "BILLING_UNAVAILABLE", code 3).
 */
public class GMPayManagerV3 {

    public static final String RESULT_UNPAID = "3";

    private final GMPromoCode promoCode;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnMMCPayListener listener;

    public GMPayManagerV3(Activity activity, String[] consumableSkus, String[] nonConsumableSkus,
                          String[] subscriptionSkus, OnMMCPayListener listener, GMPromoCode promoCode) {
        this.listener = listener;
        this.promoCode = promoCode;
    }

    public void init() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGMInitFinish();
                }
            }
        });
    }

    /**
     * @param sku         the product to buy
     * @param requestCode request code of the purchase screen
     * @param orderId     the pay server's order id, sent as the purchase's developer payload
     */
    public void pay(Activity activity, String sku, int requestCode, final String orderId) {
        LogUtil.debug("GMPay", "[GMPay] sku : " + sku + " orderid : " + orderId
                + (promoCode == null ? "" : " promocode : " + promoCode.getPromoCode()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPayFailture(orderId, RESULT_UNPAID);
                }
            }
        });
    }

    /**
     * No purchase screen is ever started, so there is no result to read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("GMPay", "[GMPay] onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode);
    }

    public void release() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Supplies the promo code a user entered for a purchase.
     */
    public interface GMPromoCode {
        String getPromoCode();
    }
}
