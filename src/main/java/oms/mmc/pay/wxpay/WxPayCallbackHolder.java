/*
 * Holds one shared pairing of an Activity and a WeChat pay callback. register stores both, clear
 * drops both, and getCallback hands out the callback only while that Activity is alive and not
 * finishing.
 */
package oms.mmc.pay.wxpay;

import android.app.Activity;

public class WxPayCallbackHolder {

	private Activity activity;

	private OnWXPayEntryaCallBack callback;

	private WxPayCallbackHolder() {}

	private static class InstanceHolder
	{
		/**
		 * Built on the first getInstance call through the holder-class idiom, which the JVM's
		 * class initialisation makes thread-safe.
		 */
		private static final WxPayCallbackHolder instance = new WxPayCallbackHolder();
	}

	public static WxPayCallbackHolder getInstance() {
		return InstanceHolder.instance;
	}

	public OnWXPayEntryaCallBack getCallback() {
		// Returns null whenever nothing is registered or the Activity is finishing, so callers
		// must check for null.
		if (activity == null || activity.isFinishing()) {
			return null;
		}

		if (callback != null) {
			return callback;
		}

		return null;
	}

	public void clear() {
		callback = null;
		activity = null;
	}

	public void register(Activity activity, OnWXPayEntryaCallBack callback) {
		this.activity = activity;
		this.callback = callback;
	}
}
