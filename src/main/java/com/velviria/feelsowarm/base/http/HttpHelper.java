package com.velviria.feelsowarm.base.http;

import com.lzy.okgo.callback.AbsCallback;

import java.util.Map;

/**
 * Sends a POST to an API path with the parameters the caller fills in, through HttpClient.
 */
public class HttpHelper {

    private static final HttpHelper INSTANCE = new HttpHelper();

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    public <T> void request(String tag, String api, Consumer<Map<String, String>> params, AbsCallback<T> callback) {
        HttpClient.getInstance().post(tag, api, params, callback);
    }
}
