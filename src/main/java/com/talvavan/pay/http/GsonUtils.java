/*
 * Holds one shared Gson whose boxed Integer, Long, Float and Double deserializers return -1 of
 * that type when a value cannot be read as a number, instead of failing the whole parse. The
 * fromJson helpers print a syntax error and return null, and the response converters in this
 * package parse through this instance.
 */
package com.talvavan.pay.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonUtils {

    /**
     * These deserializers are registered for the boxed classes, so they apply to fields declared
     * with those types.
     */
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(Integer.class, new JsonDeserializer() {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return readInteger(json, typeOfT, context);
        }

        public Integer readInteger(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                // Any exception from the read yields -1. For example, "abc" or a JSON object in an
                // Integer field both become -1, so callers cannot tell that fallback apart from a
                // real -1.
                return json.getAsInt();
            } catch (Exception e) {
                return -1;
            }
        }
    }).registerTypeAdapter(Long.class, new JsonDeserializer() {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return readLong(json, typeOfT, context);
        }

        public Long readLong(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                return json.getAsLong();
            } catch (Exception e) {
                return -1L;
            }
        }
    }).registerTypeAdapter(Float.class, new JsonDeserializer() {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return readFloat(json, typeOfT, context);
        }

        public Float readFloat(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                return json.getAsFloat();
            } catch (Exception e) {
                return -1f;
            }
        }
    }).registerTypeAdapter(Double.class, new JsonDeserializer() {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return readDouble(json, typeOfT, context);
        }

        public Double readDouble(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                return json.getAsDouble();
            } catch (Exception e) {
                return -1d;
            }
        }
    }).create();

    private GsonUtils() {

    }

    /**
     * The same instance is returned every time, so the numeric fallbacks hold everywhere it is
     * used.
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * Only JsonSyntaxException is caught and turned into a null return; other exceptions
     * propagate.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This overload takes a Type so generic targets such as lists keep their element type.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
