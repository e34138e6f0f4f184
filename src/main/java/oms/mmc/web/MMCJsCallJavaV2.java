/*
 * Exposes a single postMessage bridge method to JavaScript. It posts the data string to a delegate
 * through a main-looper Handler, so the page's call returns before the delegate runs on the UI
 * thread.
 */
package oms.mmc.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.io.Serializable;

public class MMCJsCallJavaV2 implements Serializable, IJsCallJavaCallBackV2 {
	protected IJsCallJavaCallBackV2 mCallBack;

	protected Handler mHandler;

	public MMCJsCallJavaV2(IJsCallJavaCallBackV2 callBack) {
		this.mCallBack = callBack;
		mHandler = new Handler(Looper.getMainLooper());
	}

	protected void runOnUiThread(Runnable r) {
		mHandler.post(r);
	}

	@Override
	@JavascriptInterface
	public void postMessage(final String data) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mCallBack.postMessage(data);
			}
		});
	}
}
