/*
 * Static entry points that wrap an OkGo request in an AsyncErrorCallback and pass the outcome to a
 * single consumer as an Optional, so callers get success and failure through one path. The shorter
 * overloads default to GET or POST with no request wrapper. All of them end in the last request
 * method, which builds the URL, adds parameters and the channel header, picks the parse target and
 * executes the request.
 */
package com.velviria.feelsowarm.base.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.HttpApi;

import java.lang.reflect.Type;

public class HttpRequests {

	public static <T> void request(String tag, String api, Type type, Consumer<HttpParams> params, @NonNull Consumer<Optional<T>> res) {
		request(OkGo::get, tag, api, type, params, res, null);
	}

	public static <T> void request(String tag, String api, Class<T> clazz, Consumer<HttpParams> params, @NonNull Consumer<Optional<T>> res) {
		request(OkGo::get, tag, api, clazz, params, res, null);
	}

	public static <T> void requestPost(String tag, String api, Class<T> clazz, Consumer<HttpParams> params, @NonNull Consumer<Optional<T>> res) {
		request(OkGo::post, tag, api, clazz, params, res, null);
	}

	public static <T, R extends Request, S extends String> void request(Function<S, R> function, String tag, String api, Class<T> clazz, Consumer<HttpParams> params, @NonNull Consumer<Optional<T>> res) {
		request(function, tag, api, clazz, params, res, null);
	}

	public static <T, R extends Request, S extends String> void request(Function<S, R> function, String tag, String api, Object t, Consumer<HttpParams> params, @NonNull Consumer<Optional<T>> res, @Nullable Consumer<Request> requestWrapper) {

		// function is the OkGo request factory, e.g. OkGo::get, applied to the resolved URL.
		R request = function.apply((S) HttpApi.getApiUrl(api));
		request.tag(tag);
		HttpParams paramsMap = buildParams(params);
		request.params(paramsMap);
		request.headers("channel", AppUtils.getNetChannel(BaseApplication.getApplication()));

		AsyncErrorCallback<T> callback = new AsyncErrorCallback<T>() {

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<T> response) {
				// A null body reaches res as an empty Optional.
				res.accept(Optional.ofNullable(response.body()));
			}

			@Override
			public void handleError(com.lzy.okgo.model.Response<T> response) {
				//包装为可空的model，调用者可选择处理数据或错误
				T data = response.body();
				// For this result code the caller's consumer is not called; an EventMessage with
				// code 30003 goes on the event bus instead.
				if (20011 == HttpToast.getResultCode(data)) {
					EventMessage message = new EventMessage();
					message.setCode(30003);
					EventBusUtils.post(message);
				} else {
					// Errors come back as an Optional of the parsed error body, which is empty
					// when the body could not be parsed.
					res.accept(Optional.ofNullable(data));
				}
			}
		};
		// A Class becomes clazz, and any other value is treated as a Type, such as a parameterized
		// type for List<User>.
		if (t instanceof Class) {
			callback.setClazz((Class<T>) t);
		} else {
			callback.setType((Type) t);
		}
		if (requestWrapper != null) {
			try {
				// Lets the caller adjust the request, e.g. add headers, just before it runs; any
				// exception it throws is ignored.
				requestWrapper.accept(request);
			} catch (Exception e) {
				//业务异常的catch可忽略
			}
		}
		request.execute(callback);
	}

	private static HttpParams buildParams(Consumer<HttpParams> params) {
		HttpParams paramsMap = null;
		if (params != null) {
			try {
				paramsMap = new HttpParams();
				params.accept(paramsMap);
				// Added after the caller's entries. If the consumer throws, this line is skipped
				// and the partly filled params are still returned; when params is null, no
				// platform entry is sent.
				paramsMap.put("platform", "Android");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return paramsMap;
	}
}
