/*
 * Extends the no-cache request policy so that a cached entry counts as expired once localExpire
 * minus cacheTime exceeds 864000000 ms, which is ten days.
 */
package com.talvavan.pay.http;

import com.lzy.okgo.cache.policy.NoneCacheRequestPolicy;
import com.lzy.okgo.request.base.Request;

/**
 * 支付的缓存策略：
 * 缓存时间为 10 天
 */
public class PayUrlCachePolicy<T> extends NoneCacheRequestPolicy<T> {
    
    public PayUrlCachePolicy(Request<T, ? extends Request> request) {
        super(request);
    }
    
    @Override
    public boolean cacheExpire(long cacheTime, long cacheValidTime, long localExpire) {
        long time = localExpire - cacheTime;
        return time > 864000000L;
    }
}
