package oms.mmc.pay.wxpay;

/**
 * 微信支付结果回调（由微信回调页 WXPayActivity 分发），参数为订单号。
 */
public interface OnWXPayEntryaCallBack {

    void onInitFinished();

    void onPaySuccessed(String orderId);

    void onPayFailture(String orderId, String reason);

    void onPayCancel(String orderId);
}
