// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): a request being built: url, tag,
// headers, parameters, cache settings, then execute.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CacheCall;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cache.policy.CachePolicy;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpMethod;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * The retry count, cache mode and cache time start from OkGo's settings. The converter is the
 * callback unless {@link #converter} gives another. The tag goes onto the OkHttp request, so
 * {@link OkGo#cancelTag} finds it.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected String url;
    protected String baseUrl;
    protected transient Object tag;
    protected int retryCount;
    protected CacheMode cacheMode;
    protected String cacheKey;
    protected long cacheTime;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();
    protected transient Callback<T> callback;
    protected transient Converter<T> converter;
    protected transient CachePolicy<T> cachePolicy;

    public Request(String url) {
        this.url = url;
        this.baseUrl = url;
        OkGo okGo = OkGo.getInstance();
        retryCount = okGo.getRetryCount();
        cacheMode = okGo.getCacheMode();
        cacheTime = okGo.getCacheTime();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R retryCount(int retryCount) {
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount must be > 0");
        }
        this.retryCount = retryCount;
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R cachePolicy(CachePolicy<T> cachePolicy) {
        this.cachePolicy = cachePolicy;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    /**
     * Milliseconds a cached answer stays good; -1 for ever.
     */
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime < -1 ? -1 : cacheTime;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, long value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, float value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, double value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, boolean value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public CachePolicy<T> getCachePolicy() {
        return cachePolicy;
    }

    /**
     * The given key, or else the url with its query parameters.
     */
    public String getCacheKey() {
        if (cacheKey == null) {
            cacheKey = HttpUtils.createUrlFromParams(baseUrl, params.urlParamsMap);
        }
        return cacheKey;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public Converter<T> getConverter() {
        if (converter == null) {
            converter = callback;
        }
        if (converter == null) {
            throw new NullPointerException("converter == null, do you forget to call Request#converter(Converter<T>) ?");
        }
        return converter;
    }

    public abstract HttpMethod getMethod();

    protected abstract RequestBody generateRequestBody();

    protected abstract okhttp3.Request generateRequest(RequestBody requestBody);

    /**
     * An OkHttp builder with this request's headers and tag.
     */
    protected okhttp3.Request.Builder newRequestBuilder() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.tag(tag);
    }

    /**
     * A new OkHttp call for this request, on OkGo's client.
     */
    public okhttp3.Call getRawCall() {
        okhttp3.Request request = generateRequest(generateRequestBody());
        return OkGo.getInstance().getOkHttpClient().newCall(request);
    }

    public Call<T> adapt() {
        return new CacheCall<>(this);
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(adapt());
    }

    /**
     * Sends the request on this thread and gives the raw answer (no converter, no cache).
     */
    public okhttp3.Response execute() throws IOException {
        return getRawCall().execute();
    }

    /**
     * Sends the request on OkHttp's threads; callback hears of it on the main thread.
     */
    public void execute(Callback<T> callback) {
        if (callback == null) {
            throw new NullPointerException("callback == null");
        }
        this.callback = callback;
        adapt().execute(callback);
    }
}
