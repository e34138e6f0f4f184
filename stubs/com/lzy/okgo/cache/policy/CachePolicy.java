// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): how a request uses the network and
// the cache.
package com.lzy.okgo.cache.policy;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

public interface CachePolicy<T> {

    Response<T> requestSync();

    void requestAsync(Callback<T> callback);

    void cancel();

    /**
     * Whether an answer cached at cacheTime (ms) has gone stale at now, for a request whose cache
     * time is cacheValidTime (ms, -1 for ever).
     */
    boolean cacheExpire(long cacheTime, long cacheValidTime, long now);
}
