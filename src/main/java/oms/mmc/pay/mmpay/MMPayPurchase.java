/*
 * Places one order through the purchasesdk Purchase object, passing the order string, the app id
 * and a PurchaseListener built from that app id and the caller's listener. If order throws, the
 * exception is logged and onPayFailture is invoked with the app id and a null second argument.
 */
package oms.mmc.pay.mmpay;

import android.content.Context;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import oms.mmc.util.LogUtil;

@Deprecated
public class MMPayPurchase {
	
	private Purchase purchase;

	private OnMMpayListener payListener;
	
	public void startPurchase(Context context, final String appid,
			String orderString, OnMMpayListener listener) {
		try {
			purchase.order(context, orderString, 1, appid, false,
					new PurchaseListener(appid,listener));
		} catch (Exception e) {
			LogUtil.log(e.getMessage(), e);
			payListener.onPayFailture(appid, null);
		}
	}


	private class PurchaseListener implements OnPurchaseListener {

		private String appid;
		private OnMMpayListener payListener;

		public PurchaseListener(String appid,OnMMpayListener payListener) {
			this.appid = appid;
			this.payListener = payListener;
		}



	}

}
