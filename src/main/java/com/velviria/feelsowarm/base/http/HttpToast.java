/*
 * Shows user messages carried inside response models. toastResult takes the toast text from an
 * HttpBaseModel or StateResult and posts it to the main thread, and getResultCode reads the code
 * from the same two model types. Any other body type is ignored.
 */
package com.velviria.feelsowarm.base.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.util.ToastUtils;

import java.util.concurrent.TimeUnit;

public class HttpToast {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static void postToast(String text) {
		if (TextUtils.isEmpty(text)) return;
		// Shown three seconds later on the main thread, so callers on background threads, such as
		// convertResponse, can use it.
		mainHandler.postDelayed(() -> showToast(text), TimeUnit.SECONDS.toMillis(3));
	}

	private static void showToast(String text) {
		ToastUtils.getInstance().show(text);
	}

	//data中提示请求出错信息
	public static <T> void toastError(com.lzy.okgo.model.Response<T> model) {
		if (model == null) return;
		T t = model.body();
		toastResult(t);
	}

	//接口请求已经成功，但是结果出错
	public static <T> void toastResult(T t) {
		if (t == null) return;
		if (t instanceof HttpBaseModel) {
			HttpBaseModel baseModel = HttpBaseModel.class.cast(t);
			String toast = baseModel.getToast();
			postToast(toast);
		} else if (t instanceof StateResult) {
			StateResult stateResult = StateResult.class.cast(t);
			String toast = stateResult.getToast();
			postToast(toast);
		}
	}

	public static <T> int getResultCode(T data) {
		// Integer.MIN_VALUE stands for "no code" when data is null or of another type, so it never
		// equals a checked code such as 20011.
		if (data == null) return Integer.MIN_VALUE;
		if (data instanceof HttpBaseModel) {
			HttpBaseModel baseModel = HttpBaseModel.class.cast(data);
			return baseModel.getCode();
		} else if (data instanceof StateResult) {
			StateResult stateResult = StateResult.class.cast(data);
			return stateResult.getCode();
		}
		return Integer.MIN_VALUE;
	}


}
