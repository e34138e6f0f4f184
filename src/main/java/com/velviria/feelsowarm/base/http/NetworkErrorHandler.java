/*
 * Decides whether a failed OkGo response was a network problem and tells the user if so. Only
 * UnknownHostException and SocketTimeoutException count, and callers stop their own error handling
 * when it returns true.
 */
package com.velviria.feelsowarm.base.http;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.plat.base.R;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkErrorHandler {

	public static boolean handleNetworkError(com.lzy.okgo.model.Response response) {
		Throwable throwable = response.getException();
		// A null exception fails both instanceof checks, so the result is false.
		boolean networkError = throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException;
		if (networkError) {
			// Test builds show the raw exception message; other builds show the localized string
			// resource.
			if (BaseApplication.TEST_URL) {
				com.velviria.feelsowarm.base.util.ToastUtils.getInstance().show("连接超时:" + throwable.getMessage());
			} else {
				com.velviria.feelsowarm.base.util.ToastUtils.getInstance().show(R.string.internet_fail);
			}
		}
		return networkError;
	}
}
