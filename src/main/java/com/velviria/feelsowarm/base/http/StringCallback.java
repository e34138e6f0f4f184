/*
 * Callback whose converted body is the raw response text. A response outside the 2xx range becomes
 * an IllegalStateException carrying that text, which OkGo routes to onError.
 */
package com.velviria.feelsowarm.base.http;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class StringCallback extends com.lzy.okgo.callback.AbsCallback {

    @Override
    public Object convertResponse(Response response) throws IOException {
        return parseBody(response);
    }

    public String parseBody(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) return null;
        String s = body.string();
        try {
            if (!response.isSuccessful()) {
                throw new IllegalStateException(s);
            }
        } finally {
            // The finally block closes the response whether or not the exception is thrown.
            response.close();
        }
        return s;
    }

    @Override
    public void onError(com.lzy.okgo.model.Response response) {
        super.onError(response);
        // Network failures get the standard toast; subclasses handle all other errors.
        if (NetworkErrorHandler.handleNetworkError(response)) return;
    }
}
