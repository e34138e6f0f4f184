/*
 * Callback contract for this payment path: it extends OnPayLinstener with result hooks for init,
 * billing, unsubscribe and query, plus notices before and after the apply and download steps.
 */
package oms.mmc.pay.mmpay;

import java.util.HashMap;

import oms.mmc.pay.OnPayLinstener;

@Deprecated
public interface OnMMpayListener extends OnPayLinstener {
	
	void onInitFinish(String result);
	
	void onBillingFinish(String code,HashMap<String,Object>params);
	
	
	void onUnsubscribeFinish(String result);
	
	void onQueryFinish(String result,HashMap<String,Object> params);
	
	void onBeforeApply();
	
	void onAfterApply();
	
	void onBeforeDownload();
	
	void onAfterDownload();
	
	
}
