/*
 * Payment screen for web orders: handleActivityResult passes the result to MMCPayController with
 * this activity as listener, and the success, failure and cancel callbacks map onto
 * BasePayHelper's notify methods, only success carrying the order id.
 */
package oms.mmc.web;

import android.content.Intent;
import android.os.Bundle;

import oms.mmc.pay.MMCPayController;
import oms.mmc.versionhelper.BasePayHelper;

/**
 * 处理支付结果
 */
public class WebPayActivity extends BasePayHelper implements MMCPayController.OnOrderResult {

	@Override
	public void initPay(Bundle savedInstanceState) {
		super.initPay(savedInstanceState);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		MMCPayController.handleResult(resultCode, data, this);
	}

	@Override
	public void onPaySuccessed(String orderType, String orderID, MMCPayController.ServiceContent service) {
		notifyPaySuccess(orderID);
	}

	@Override
	public void onPayFailture(String orderType, String orderID, MMCPayController.ServiceContent service) {
		notifyPayFailure();

	}

	@Override
	public void onPayCancel(String orderType, String orderID, MMCPayController.ServiceContent service) {
		notifyPayCancel();
	}
}
