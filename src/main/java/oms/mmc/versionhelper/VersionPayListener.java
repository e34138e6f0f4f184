package oms.mmc.versionhelper;

/**
 * 支付结果监听（BasePayHelper 通知）
 */
public interface VersionPayListener {

    /**
     * @param orderOriginUnionid the order the payment was for
     */
    void onPaySuccess(String orderOriginUnionid);

    void onPayFailture();

    void onPayCancel();
}
