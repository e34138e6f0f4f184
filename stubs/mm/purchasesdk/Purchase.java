// Stand-in for the MM purchase SDK (China Mobile's billing): no billing service can be reached
// here, so every order answers failed (unpaid), later on the main thread, with no order id.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {

    /** Not one of MM's success codes: the order was not paid. */
    private static final int CODE_ORDER_FAILED = -1;

    /** Returns the trade id of a started order: always null, as no order is started. */
    public String order(Context context, String payCode, int count, String tradeId, boolean needPassword,
                        final OnPurchaseListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingFinish(CODE_ORDER_FAILED, null);
                }
            });
        }
        return null;
    }
}
