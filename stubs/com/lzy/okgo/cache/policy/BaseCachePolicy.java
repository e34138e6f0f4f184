// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): runs a request through OkHttp and
// the in-memory cache according to its cache mode.
package com.lzy.okgo.cache.policy;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * The network part: OkHttp sends the request on its own threads; an HTTP 404 or 5xx is a failure
 * (the raw answer stays unread for onError), any other answer goes through the converter on that
 * thread; a timeout is retried up to the request's retry count; a cancelled request calls nothing
 * back. Every callback runs on the main thread: onStart, then onCacheSuccess / onSuccess / onError,
 * then onFinish.
 * <p>
 * The cache part (modes other than NO_CACHE and DEFAULT): a successful answer is stored under the
 * request's cache key; a stored answer is good while {@link #cacheExpire} says it is not stale.
 */
@SuppressWarnings("unchecked")
public abstract class BaseCachePolicy<T> implements CachePolicy<T> {

    protected final Request<T, ? extends Request> request;
    protected volatile boolean canceled;
    protected volatile okhttp3.Call rawCall;
    private int retried;

    public BaseCachePolicy(Request<T, ? extends Request> request) {
        this.request = request;
    }

    /**
     * The cache mode followed: the request's.
     */
    protected CacheMode mode() {
        CacheMode mode = request.getCacheMode();
        return mode == null ? CacheMode.NO_CACHE : mode;
    }

    @Override
    public boolean cacheExpire(long cacheTime, long cacheValidTime, long now) {
        return cacheValidTime >= 0 && now - cacheTime > cacheValidTime;
    }

    private static boolean usesCache(CacheMode mode) {
        return mode != CacheMode.NO_CACHE && mode != CacheMode.DEFAULT;
    }

    private CacheManager.Entry readCache(CacheMode mode) {
        if (!usesCache(mode)) {
            return null;
        }
        CacheManager.Entry entry = CacheManager.getInstance().get(request.getCacheKey());
        if (entry == null || entry.data == null
                || cacheExpire(entry.savedAt, request.getCacheTime(), System.currentTimeMillis())) {
            return null;
        }
        return entry;
    }

    private void saveCache(CacheMode mode, T body) {
        if (usesCache(mode) && body != null) {
            CacheManager.getInstance().replace(request.getCacheKey(), body);
        }
    }

    @Override
    public Response<T> requestSync() {
        CacheMode mode = mode();
        CacheManager.Entry cached = readCache(mode);
        if (mode == CacheMode.IF_NONE_CACHE_REQUEST && cached != null) {
            return Response.success(true, (T) cached.data, null, null);
        }
        Response<T> response;
        while (true) {
            okhttp3.Call call = newRawCall();
            try {
                okhttp3.Response raw = call.execute();
                response = convert(mode, call, raw);
                break;
            } catch (IOException e) {
                if (e instanceof SocketTimeoutException && !canceled && retried < request.getRetryCount()) {
                    retried++;
                    continue;
                }
                response = Response.error(false, call, null, e);
                break;
            }
        }
        if (!response.isSuccessful() && mode == CacheMode.REQUEST_FAILED_READ_CACHE && cached != null) {
            return Response.success(true, (T) cached.data, response.getRawCall(), null);
        }
        return response;
    }

    @Override
    public void requestAsync(final Callback<T> callback) {
        runOnUiThread(() -> callback.onStart(request));
        final CacheMode mode = mode();
        final CacheManager.Entry cached = readCache(mode);
        if (cached != null && (mode == CacheMode.IF_NONE_CACHE_REQUEST || mode == CacheMode.FIRST_CACHE_THEN_REQUEST)) {
            final Response<T> fromCache = Response.success(true, (T) cached.data, null, null);
            runOnUiThread(() -> {
                callback.onCacheSuccess(fromCache);
                if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
                    callback.onFinish();
                }
            });
            if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
                return;
            }
        }
        final CacheManager.Entry fallback = mode == CacheMode.REQUEST_FAILED_READ_CACHE ? cached : null;
        newRawCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                if (e instanceof SocketTimeoutException && !canceled && retried < request.getRetryCount()) {
                    retried++;
                    newRawCall().enqueue(this);
                    return;
                }
                if (!call.isCanceled() && !canceled) {
                    deliver(callback, Response.error(false, call, null, e), fallback);
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response raw) {
                Response<T> response = convert(mode, call, raw);
                if (!call.isCanceled() && !canceled) {
                    deliver(callback, response, fallback);
                }
            }
        });
    }

    private synchronized okhttp3.Call newRawCall() {
        rawCall = request.getRawCall();
        if (canceled) {
            rawCall.cancel();
        }
        return rawCall;
    }

    private Response<T> convert(CacheMode mode, okhttp3.Call call, okhttp3.Response raw) {
        int code = raw.code();
        if (code == 404 || code >= 500) {
            return Response.error(false, call, raw, new HttpException(code));
        }
        try {
            T body = request.getConverter().convertResponse(raw);
            saveCache(mode, body);
            return Response.success(false, body, call, raw);
        } catch (Throwable t) {
            return Response.error(false, call, raw, t);
        }
    }

    private void deliver(final Callback<T> callback, final Response<T> response, final CacheManager.Entry fallback) {
        runOnUiThread(() -> {
            if (response.isSuccessful()) {
                callback.onSuccess(response);
            } else if (fallback != null) {
                callback.onCacheSuccess(Response.success(true, (T) fallback.data, response.getRawCall(), null));
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }

    protected void runOnUiThread(Runnable run) {
        OkGo.getInstance().getDelivery().post(run);
    }

    @Override
    public synchronized void cancel() {
        canceled = true;
        if (rawCall != null) {
            rawCall.cancel();
        }
    }
}
