// Stand-in for the MM purchase SDK's OnPurchaseListener: hears how an order ended. Its callback has
// an empty default so a listener may leave it out (the app's does).
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

    default void onBillingFinish(int code, HashMap result) {
    }
}
