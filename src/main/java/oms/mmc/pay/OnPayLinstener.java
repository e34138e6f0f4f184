package oms.mmc.pay;

/**
 * 支付结果回调，参数为订单号。
 */
public interface OnPayLinstener {

    void onPaySuccessed(String orderId);

    void onPayFailture(String orderId, String reason);

    void onPayCancel(String orderId);
}
