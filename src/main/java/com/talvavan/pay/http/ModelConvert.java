/*
 * Converts an OkHttp response body into T by streaming it through the shared Gson, and returns
 * null for a null body. The response is closed in a finally once parsing starts.
 */
package com.talvavan.pay.http;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ModelConvert<T> implements Converter<T> {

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
			// The type field takes priority, then clazz, then the generic argument read from the
			// runtime class.
			if (type != null) {
				result =  gson.fromJson(jsonReader, type);
			} else if (clazz != null) {
				result = gson.fromJson(jsonReader, clazz);
			} else {
				// This fallback works only when the runtime class is a subclass declaring T, such
				// as an anonymous ModelConvert<Foo>; otherwise the cast throws.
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
