package com.velviria.feelsowarm.base.http;

import java.lang.reflect.Type;

/**
 * JSON with the app's Gson (GsonHolder), under the name some screens use.
 */
public class JsonHelper {

    public static String toJson(Object object) {
        return GsonHolder.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GsonHolder.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type type) {
        return GsonHolder.fromJson(json, type);
    }
}
