/*
 * Receives an in-app payment's result: success, failure or cancellation.
 */
package com.velviria.feelsowarm.ncoin.callback;

/**
 * 自己内部的支付结果状态
 *
 */
public interface InnerPayCallback {

    void onPaySuccess();

    void onPayFailture();

    void onPayCancel();
}
