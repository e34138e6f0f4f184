package com.velviria.feelsowarm.base.http;

/**
 * JSON with the app's Gson (GsonHolder), under the name some screens use.
 */
public class GsonHelper {

    public static String toJson(Object object) {
        return GsonHolder.toJson(object);
    }
}
