package com.velviria.feelsowarm.base.util;

/**
 * The URL builders of HttpApi under the name some screens use; the full URL of a path is its API
 * address.
 */
public class UrlHelper extends HttpApi {

    public static String getFullUrl(String path) {
        return getApiUrl(path);
    }
}
