/*
 * Moves error-body parsing off the main thread. onError hands the response to the shared thread
 * pool, which parses the raw body into the target type and then posts to the main looper, where
 * the subclass's handleError gets the response. parseError replaces the body on the same Response
 * object, so handleError sees whatever was stored there, possibly null.
 */
package com.velviria.feelsowarm.base.http;

import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 异步解析error，避免阻塞ui
 */
public abstract class AsyncErrorCallback<T> extends JsonStreamCallback<T> {

	/**
	 * Bound to the main looper, so handleError runs on the UI thread whichever pool thread
	 * finished parsing.
	 */
	private static android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

	@Override
	@Deprecated
	public final void onError(com.lzy.okgo.model.Response<T> response) {
		// The parent shows the network-failure toast, but its result is not checked, so
		// handleError is reached for network errors too.
		super.onError(response);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> onErrorBackground(response));
	}

	private void onErrorBackground(com.lzy.okgo.model.Response<T> response) {
		parseError(response);
		mainHandler.post(() -> onErrorMain(response));
	}

	private void onErrorMain(com.lzy.okgo.model.Response<T> response) {
		handleError(response);
	}

	private <T> com.lzy.okgo.model.Response<T> parseError(com.lzy.okgo.model.Response<T> response) {
		T data = response.body();
		// A body that convertResponse already produced is kept, and the raw body is not read.
		if (data != null) {
			return response;
		}

		if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
			try {
				String string = response.getRawResponse().body().string();

				if (!TextUtils.isEmpty(string)) {
					Gson gson = GsonHolder.getGson();
					Object result;

					if (type != null) {
						result = gson.fromJson(string, type);
					} else if (clazz != null) {
						result = gson.fromJson(string, clazz);
					} else {
						Type genType = getClass().getGenericSuperclass();
						Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
						result = gson.fromJson(string, type);
					}

					if (result instanceof HttpBaseModel) {
						HttpBaseModel model = HttpBaseModel.class.cast(result);
						// Marks the parsed model so handlers can tell a failed request's body
						// apart from a normal result.
						model.setRequestError(true);
					}
					((com.lzy.okgo.model.Response) response).setBody(result);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any read or parse failure leaves handleError with a null body.
				response.setBody(null);
			}
		}
		return response;
	}

	public abstract void handleError(com.lzy.okgo.model.Response<T> response);

}
