package com.talvavan.pay;

import android.app.Activity;

/**
 * Handles events of the pay screen that belong to the host app, such as opening its customer
 * service page when a payment could not be confirmed.
 */
public interface IPayEventHandle {

    /**
     * @param url the service page address the order API returned
     */
    void onHandleFeedBack(Activity activity, String url);
}
