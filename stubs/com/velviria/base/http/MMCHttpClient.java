// Replacement for the maker's unserved HTTP package com.velviria.base.http: sends HttpRequests
// through the served OkHttp.
package com.velviria.base.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velviria.base.http.error.HttpError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An answer with a 2xx status is a success and its text the result; any other status, or no answer,
 * is an HttpError. Asynchronous requests run on OkHttp's threads and call back on the main thread;
 * requests sent with a tag can be cancelled by it, and then call nothing back.
 */
public class MMCHttpClient {

    private static volatile MMCHttpClient instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MMCHttpClient() {
    }

    public static MMCHttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (MMCHttpClient.class) {
                if (instance == null) {
                    instance = new MMCHttpClient();
                }
            }
        }
        return instance;
    }

    public <T> void request(HttpRequest request, HttpCallback<T> callback) {
        request(request, callback, null);
    }

    @SuppressWarnings("unchecked")
    public <T> void request(final HttpRequest request, final HttpCallback<T> callback, final Object tag) {
        final int[] attempt = {0};
        Call first;
        try {
            first = newCall(request, tag, 0);
        } catch (IllegalArgumentException e) {
            deliver(callback, null, new HttpError(-1, String.valueOf(e.getMessage()), e));
            return;
        }
        first.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (e instanceof SocketTimeoutException && attempt[0] < request.getRetries()) {
                    attempt[0]++;
                    newCall(request, tag, attempt[0]).enqueue(this);
                    return;
                }
                deliver(callback, null, new HttpError(-1, String.valueOf(e.getMessage()), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                HttpError error = null;
                try {
                    text = bodyText(response);
                    if (!response.isSuccessful()) {
                        error = new HttpError(response.code(), text, null);
                    }
                } catch (IOException e) {
                    text = null;
                    error = new HttpError(-1, String.valueOf(e.getMessage()), e);
                }
                if (!call.isCanceled()) {
                    deliver(callback, (T) text, error);
                }
            }
        });
    }

    /**
     * Sends the request on this thread; the answer's text, or null when it failed.
     */
    public String syncRequest(HttpRequest request, Object tag) {
        for (int attempt = 0; ; attempt++) {
            try (Response response = newCall(request, tag, attempt).execute()) {
                String text = bodyText(response);
                return response.isSuccessful() ? text : null;
            } catch (SocketTimeoutException e) {
                if (attempt >= request.getRetries()) {
                    return null;
                }
            } catch (IOException | IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * Cancels the requests sent with this tag.
     */
    public void cancelRequest(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private Call newCall(HttpRequest request, Object tag, int attempt) {
        long timeout = request.getTimeoutMs();
        for (int i = 0; i < attempt; i++) {
            timeout += (long) (timeout * request.getBackoff());
        }
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (request.getMethod() == HttpRequest.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            builder.url(request.getUrl()).post(form.build());
        } else {
            HttpUrl url = HttpUrl.get(request.getUrl());
            HttpUrl.Builder withQuery = url.newBuilder();
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                withQuery.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(withQuery.build()).get();
        }
        return timed.newCall(builder.build());
    }

    private static String bodyText(Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }

    private <T> void deliver(final HttpCallback<T> callback, final T result, final HttpError error) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            if (error == null) {
                callback.onSuccess(result);
            } else {
                callback.onError(error);
            }
            callback.onFinish();
        });
    }
}
