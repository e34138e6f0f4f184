/*
 * Reposts cached payment order submissions in the background: start() launches the service using
 * the application context, and onHandleIntent, which IntentService runs on its own worker thread,
 * has OrderTaskStore resubmit whatever is pending.
 */
package oms.mmc.pay.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import oms.mmc.pay.OrderTaskStore;

/**
 * 重新提交待缓存的支付订单
 *
 */
public class SaveOrderService extends IntentService {

	/** 该工作线程的名称 */
	private static final String workerName = "SaveOrderService";

	public SaveOrderService() {
		super(workerName);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// 将缓存的提交数据继续提交
		OrderTaskStore orderTaskStore = new OrderTaskStore(context);
		orderTaskStore.resubmitPending();
	}

	/**
	 * 便于调用
	 * @param context
	 */
	public static void start(Context context) {
		context = context.getApplicationContext();
		Intent intent = new Intent();
		intent.setClass(context, SaveOrderService.class);
		context.startService(intent);
	}
}
