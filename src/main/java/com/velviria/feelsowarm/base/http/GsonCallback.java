/*
 * Parses a response into T with the shared Gson and passes it to handleData on success. Failures
 * go to onError, which re-parses the raw error body into T and flags HttpBaseModel results as
 * request errors. The parse target is the constructor-supplied type, else rawClass, else T read
 * from the subclass's generic superclass. HttpClient.getWithCache sets callOnCache so that cached
 * responses can also reach handleData.
 */
package com.velviria.feelsowarm.base.http;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class GsonCallback<T> extends com.lzy.okgo.callback.AbsCallback<T> {

	protected Type type;
	protected Class<T> rawClass;
	private boolean isString;

	private boolean callOnCache;

	public GsonCallback() {
		// Must run from a subclass that binds T, e.g. new GsonCallback<User>(){}; otherwise the
		// ParameterizedType cast throws.
		Type genType = getClass().getGenericSuperclass();
		Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
		this.type = type;
		// Only this constructor sets isString, so raw-text passthrough applies only when the
		// subclass's type argument is String.
		isString = this.type == String.class;
	}

	public GsonCallback(Type type) {
		this.type = type;
	}
	
	public void setCallOnCache(boolean callOnCache) {
		this.callOnCache = callOnCache;
	}

	@Override
	public T convertResponse(Response response) throws IOException {
		ResponseBody body = response.body();
		if (body == null) return null;
		String string = body.string();
		// Returns the body text unchanged and skips Gson, e.g. "ok" stays "ok".
		if (isString) {
			return (T) string;
		}
		T result;
		//通过反射获取真实泛型
		Gson gson = GsonHolder.getGson();
		if (type != null) {
			result = gson.fromJson(string, type);
		} else if (rawClass != null) {
			result = gson.fromJson(string, rawClass);
		} else {
			Type genType = getClass().getGenericSuperclass();
			Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
			result = gson.fromJson(string, type);
		}
		response.close();
		return result;
	}

	@Override
	public void onSuccess(com.lzy.okgo.model.Response<T> response) {
		boolean successful = response.isSuccessful();
		// A response that does not report success goes to onError instead of handleData.
		if (successful) {
			handleData(response.body());
		} else {
			onError(response);
		}
	}

	@Override
	public void onCacheSuccess(com.lzy.okgo.model.Response<T> response) {
		super.onCacheSuccess(response);
		// Cached results reach handleData only when callOnCache is set; otherwise only the parent
		// handles them.
		if (callOnCache) {
			onSuccess(response);
		}
	}

	@Override
	public void onError(com.lzy.okgo.model.Response<T> response) {
		super.onError(response);
		// Network failures stop here after the toast, and the body is left as it was.
		if (NetworkErrorHandler.handleNetworkError(response)) return;
		T data = response.body();
		// A body that was already converted earlier is kept as it is.
		if (data != null) {
			return;
		}

		if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
			try {
				String string = response.getRawResponse().body().string();

				if (!TextUtils.isEmpty(string)) {
					Gson gson = GsonHolder.getGson();
					T result;

					if (type != null) {
						result = gson.fromJson(string, type);
					} else if (rawClass != null) {
						result = gson.fromJson(string, rawClass);
					} else {
						Type genType = getClass().getGenericSuperclass();
						Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
						result = gson.fromJson(string, type);
					}

					if (result instanceof HttpBaseModel) {
						HttpBaseModel model = HttpBaseModel.class.cast(result);
						// Flags the model so that subclasses overriding onError can tell it came
						// from a failed request.
						model.setRequestError(true);
					}
					response.setBody(result);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A read or parse failure leaves the response with a null body.
				response.setBody(null);
			}
		}

	}

	public abstract void handleData(T data);

}
