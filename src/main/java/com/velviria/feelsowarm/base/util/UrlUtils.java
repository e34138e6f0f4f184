package com.velviria.feelsowarm.base.util;

/**
 * The URL builders of HttpApi under the name some modules use; getUrl is the API address of a
 * path, like getApiUrl.
 */
public class UrlUtils extends HttpApi {

    public static String getUrl(String method) {
        return getApiUrl(method);
    }
}
