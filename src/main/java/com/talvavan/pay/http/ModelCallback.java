/*
 * Turns an OkHttp response body into T by streaming it through the shared Gson, and returns null
 * when the body is null. The finally closes the response on success and on parse exceptions alike.
 */
package com.talvavan.pay.http;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ModelCallback<T> extends AbsCallback<T> {

	private Class<T> clazz;
	private Type type;

	@Override
	public T convertResponse(Response response) {
		ResponseBody body = response.body();
		if (body == null) {
			return null;
		}
		try {
			Gson gson = GsonUtils.getGson();
			JsonReader jsonReader = new JsonReader(body.charStream());
			T result;
			// A set type wins over clazz. If neither is set, the first type argument of the
			// concrete subclass's generic superclass is used.
			if (type != null) {
				result =  gson.fromJson(jsonReader, type);
			} else if (clazz != null) {
				result = (T) gson.fromJson(jsonReader, clazz);
			} else {
				// This requires a subclass declared with a concrete type argument, such as an
				// anonymous ModelCallback<Foo>; otherwise the cast throws.
				Type genType = getClass().getGenericSuperclass();

				ParameterizedType parameterizedType = (ParameterizedType) genType;
				Type type = parameterizedType.getActualTypeArguments()[0];
				result = gson.fromJson(jsonReader, type);
			}
			return result;
		} finally {
			response.close();
		}
	}
}
