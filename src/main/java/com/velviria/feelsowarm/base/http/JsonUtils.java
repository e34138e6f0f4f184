package com.velviria.feelsowarm.base.http;

/**
 * Writes objects as JSON with the app's Gson.
 */
public class JsonUtils {

    public static String toJson(Object object) {
        return GsonHolder.toJson(object);
    }
}
