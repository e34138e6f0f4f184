/*
 * Passes the response body to handleMessage as raw text and, on failure, shows the msg of the
 * error body parsed as a StateResult. A response that does not report success goes from onSuccess
 * to onError. Network failures get only the network toast.
 */
package com.velviria.feelsowarm.base.http;

import android.text.TextUtils;

import com.lzy.okgo.utils.OkLogger;
import com.velviria.feelsowarm.base.bean.StateResult;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class MessageCallback extends com.lzy.okgo.callback.AbsCallback {

    private boolean callOnCache;

    @Override
    public Object convertResponse(Response response) throws IOException {
        // The body text becomes the converted body, which is why onSuccess and onError can cast it
        // to String.
        return getBody(response);
    }

    public String getBody(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) return null;
        String string = body.string();
        // The response is closed after the text is fully read; a null body returns null without
        // closing it.
        response.close();
        return string;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response response) {
        boolean successful = response.isSuccessful();
        if (successful) {
            handleMessage((String) response.body());
        } else {
            onError(response);
        }
    }

    @Override
    public void onCacheSuccess(com.lzy.okgo.model.Response response) {
        super.onCacheSuccess(response);
        if (callOnCache) {
            onSuccess(response);
        }
    }

    @Override
    public void onError(com.lzy.okgo.model.Response response) {
        // Only logs the exception; the parent's onError is not called.
        OkLogger.printStackTrace(response.getException());
        if (NetworkErrorHandler.handleNetworkError(response)) return;
        // A body converted earlier is used first; if it is empty, the raw body is read below.
        String data = (String) response.body();

        try {
            if (!TextUtils.isEmpty(data)) {
                // GsonHolder returns null for malformed JSON, and in that case no toast is shown.
                StateResult result = com.velviria.feelsowarm.base.http.GsonHolder.fromJson(data, StateResult.class);
                if (result != null) {
                    com.velviria.feelsowarm.base.util.ToastUtils.getInstance().show(result.getMsg());
                }
            } else {
                if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                    String string = response.getRawResponse().body().string();

                    if (!TextUtils.isEmpty(string)) {
                        StateResult result = com.velviria.feelsowarm.base.http.GsonHolder.fromJson(string, StateResult.class);
                        if (result != null) {
                            com.velviria.feelsowarm.base.util.ToastUtils.getInstance().show(result.getMsg());
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Read and parse failures are only printed, and nothing is shown to the user.
            e.printStackTrace();
        }
    }

    public abstract void handleMessage(String response);
}
