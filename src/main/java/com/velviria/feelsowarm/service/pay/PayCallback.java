/*
 * Callback with one method each for a cancelled, successful or failed payment.
 */
package com.velviria.feelsowarm.service.pay;

public interface PayCallback {


    void onPayCancel();//取消

    void onPaySuccess();//支付成功

    void onPayFailture();//支付失败

}
