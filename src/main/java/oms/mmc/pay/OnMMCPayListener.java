package oms.mmc.pay;

import oms.mmc.pay.mmpay.OnMMpayListener;

/**
 * 支付控制器接收各支付方式结果的回调：通用结果、移动MM的过程回调、以及 Google Play 的结果与初始化。
 */
public interface OnMMCPayListener extends OnMMpayListener {

    void onGMPaySuccessed(String orderId, int responseCode, String purchaseData, String dataSignature);

    void onGMInitFinish();

    void onInitFinished();
}
