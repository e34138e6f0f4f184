package com.velviria.feelsowarm.base.http;

/**
 * The app's HttpClient under the name some screens use.
 */
public class HttpManager {

    public static HttpClient getInstance() {
        return HttpClient.getInstance();
    }
}
