package com.talvavan.pay.wx;

/**
 * WeChat pay result callback of the talvavan pay screen; the same calls as the MMC pay SDK's, so
 * the one WeChat entry activity serves both.
 */
public interface OnWXPayEntryaCallBack extends oms.mmc.pay.wxpay.OnWXPayEntryaCallBack {
}
