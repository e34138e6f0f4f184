/*
 * Base for payment helpers: subclasses report payment results through the three notify methods.
 * These forward to the listener given to setPayListener and do nothing while it is null.
 */
package oms.mmc.versionhelper;

import android.os.Bundle;

public abstract class BasePayHelper extends BaseVersionHelper {
	protected static final String TAG = "a";

	/**
	 * Null until setPayListener is called, and it can be replaced or cleared later.
	 */
	protected VersionPayListener listener;

	/**
	 * 设置支付回调监听器
	 */
	public void setPayListener(VersionPayListener listener) {
		this.listener = listener;
	}

	/**
	 * 初始化支付
	 */
	public void initPay(Bundle infoBundle) {
	}

	/**
	 * 通知监听器支付成功
	 * @param orderOriginUnionid
	 */
	protected void notifyPaySuccess(String orderOriginUnionid) {
		if (listener != null)
			listener.onPaySuccess(orderOriginUnionid);
	}

	/**
	 * 通知监听器支付失败
	 */
	protected void notifyPayFailure() {
		if (listener != null)
			listener.onPayFailture();
	}

	/**
	 * 通知监听器用户取消支付
	 */
	protected void notifyPayCancel() {
		if (listener != null)
			listener.onPayCancel();
	}
}
