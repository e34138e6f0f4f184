/*
 * Holds one Gson instance that every converter and callback in this package shares. It is set up
 * to be lenient and to turn unreadable boxed numbers into -1 instead of failing. The fromJson
 * helpers wrap it and return null on syntax errors, while getGson exposes the instance to callers
 * that catch errors themselves.
 */
package com.velviria.feelsowarm.base.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonHolder {

	/**
	 * Built once when the class loads and reused; a Gson instance can be shared across threads.
	 */
	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Integer.class, new JsonDeserializer<Integer>() {
				@Override
				public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
					try {
						// A value that cannot be read as a number, such as "abc" or an object,
						// gives -1 instead of an exception; the Long, Float and Double adapters
						// below work the same way.
						return json.getAsInt();
					} catch (Exception e) {
						return -1;
					}
				}
			})
			.registerTypeAdapter(Long.class, new JsonDeserializer<Long>() {
				@Override
				public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
					try {
						return json.getAsLong();
					} catch (Exception e) {
						return -1L;
					}
				}
			})
			.registerTypeAdapter(Float.class, new JsonDeserializer<Float>() {
				@Override
				public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
					try {
						return json.getAsFloat();
					} catch (Exception e) {
						return -1f;
					}
				}
			})
			.registerTypeAdapter(Double.class, new JsonDeserializer<Double>() {
				@Override
				public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
					try {
						return json.getAsDouble();
					} catch (Exception e) {
						return -1d;
					}
				}
			})
			.setLenient()
			.create();

	public static Gson getGson() {
		return gson;
	}

	public static <T> T fromJson(String json, Class<T> classOfT) {
		try {
			return gson.fromJson(json, classOfT);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static <T> T fromJson(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
