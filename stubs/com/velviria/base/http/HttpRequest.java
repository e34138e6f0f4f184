// Replacement for the maker's unserved HTTP package com.velviria.base.http: a request to send with
// MMCHttpClient.
package com.velviria.base.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Method 0 is GET (the parameters go into the query), 1 is POST (the parameters are the form body).
 * A request that times out is sent again up to retries times, each time with the timeout grown by
 * timeout × backoff.
 */
public class HttpRequest {

    public static final int GET = 0;
    public static final int POST = 1;

    private final String url;
    private final int method;
    private final int timeoutMs;
    private final int retries;
    private final float backoff;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    private HttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        timeoutMs = builder.timeoutMs;
        retries = builder.retries;
        backoff = builder.backoff;
        params = Collections.unmodifiableMap(new LinkedHashMap<>(builder.params));
        headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getRetries() {
        return retries;
    }

    public float getBackoff() {
        return backoff;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {

        private final String url;
        private int method = GET;
        private int timeoutMs = 10000;
        private int retries = 1;
        private float backoff = 1f;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder(String url) {
            this.url = url;
        }

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder setRetryPolicy(int timeoutMs, int retries, float backoff) {
            this.timeoutMs = timeoutMs;
            this.retries = retries;
            this.backoff = backoff;
            return this;
        }

        public Builder setTimeout(int timeoutMs, int retries, float backoff) {
            return setRetryPolicy(timeoutMs, retries, backoff);
        }

        /**
         * The value is sent as its text; a null value is left out.
         */
        public Builder addParam(String key, Object value) {
            if (key != null && value != null) {
                params.put(key, String.valueOf(value));
            }
            return this;
        }

        public Builder addParams(Map<String, ?> values) {
            if (values != null) {
                for (Map.Entry<String, ?> e : values.entrySet()) {
                    addParam(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        public Builder addHeader(String name, String value) {
            if (name != null && value != null) {
                headers.put(name, value);
            }
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
